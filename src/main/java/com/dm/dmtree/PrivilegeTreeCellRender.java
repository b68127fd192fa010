/*
 * Chooses the icon of each privilege-tree cell from the node type of its SimpleObject. The icons
 * are static and are loaded on the first construction only. getTreeCellRendererComponent lets the
 * default renderer set the text and colours, then replaces the icon through a switch on
 * getNodeType. Types with no case, such as the PROCEDURES folder nodes, get an open or closed
 * folder icon depending on whether they are expanded.
 */
package com.dm.dmtree;

import com.dm.util.ImageFactory;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PrivilegeTreeCellRender extends DefaultTreeCellRenderer
{

    private static ImageIcon databaseIcon = null;
    private static ImageIcon schemaIcon = null;
    private static ImageIcon tableIcon = null;
    private static ImageIcon viewIcon = null;
    private static ImageIcon procedureIcon = null;
    private static ImageIcon sequenceIcon = null;
    private static ImageIcon columnIcon = null;
    private static ImageIcon openIcon = null;
    private static ImageIcon closeIcon = null;

    public PrivilegeTreeCellRender()
    {
        // columnIcon serves as the loaded flag. All nine icons are set together, so later
        // instances reuse them.
        if(columnIcon==null)
        {
        columnIcon = ImageFactory.getIcon("tablecolumn.png");
        closeIcon = ImageFactory.getIcon("closedfolder.png");
        openIcon = ImageFactory.getIcon("openfolder.png");
        databaseIcon = ImageFactory.getIcon("database.png");
        schemaIcon = ImageFactory.getIcon("schema.png");
        tableIcon = ImageFactory.getIcon("servertable.png");
        viewIcon = ImageFactory.getIcon("serverview.png");
        procedureIcon = ImageFactory.getIcon("serverprocedure.png");
        sequenceIcon = ImageFactory.getIcon("serversequence.png");
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, 
            boolean hasFocus)
    {
        // Called first so the label text, selection colours and default icon are in place before
        // the icon is replaced.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object currentObj = ((DefaultMutableTreeNode)value).getUserObject();
        int currentNodeType = 0;
        try
        {
            currentNodeType = ((SimpleObject)currentObj).getNodeType();
        }
        catch(Exception e)
        {
            // A user object that is not a SimpleObject keeps the default look.
            return this;
        }
        switch(currentNodeType)
        {
        case TreeNodeType.SCHEMA:
            setIcon(schemaIcon);
            break;

        case TreeNodeType.TABLE:
            setIcon(tableIcon);
            break;

        case TreeNodeType.PROCEDURE:
            setIcon(procedureIcon);
            break;

        case TreeNodeType.VIEW:
            setIcon(viewIcon);
            break;

        case TreeNodeType.DATABASE:
            setIcon(databaseIcon);
            break;

        case TreeNodeType.COLUMN:
            setIcon(columnIcon);
            break;

        case TreeNodeType.SEQUENCE:
            setIcon(sequenceIcon);
            break;

        default:
            // The folder icon follows the expanded argument, so it changes as the node opens and
            // closes.
            if(expanded)
                setIcon(openIcon);
            else
                setIcon(closeIcon);
            break;
        }
        return this;
    }
}
