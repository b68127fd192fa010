/*
 * Shows a lazily loaded tree of database objects and keeps two privilege views, a list of
 * available privileges and a table of held ones, in step with the selected node. The tree starts
 * from a Databases root. Each expansion passes through treeWillExpand, which asks the node's
 * object for its children and adds them as tree nodes, or vetoes the expansion when they fail to
 * load. Selection and clicks update
 * currentTreePath, currentNode and currentObject and fire treeWillExpand for the new path, so a
 * node's children load as soon as it is chosen. A selected TreeObject fills the views through
 * setCurrentObjPrivilege, while a TreeObjects folder clears them.
 */
package com.dm.dmtree;

import com.dm.JmDatabase;
import com.dm.util.ImageFactory;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PrivilegeTree
    extends JTree
    implements TreeSelectionListener, MouseListener, TreeWillExpandListener
{
    /**
     * Holds the children last returned by getSubNodes in treeWillExpand, only for the loop that
     * adds them.
     */
    private ArrayList subNodes;
    private SimpleObject currentObject;
    private DefaultMutableTreeNode currentNode;
    private TreePath currentTreePath;
    private TreePath lastTreePath;
    private JmDatabase jmDb;
    private DefaultTreeModel treeModel;
    private DefaultTreeCellRenderer treeRenderer;
    private DefaultTreeCellEditor treeEditor;
    private SimpleObject databasesObject;
    private int id;
    private String catalog;
    private String userName;
    private DefaultListModel availableListModel;
    private DefaultTableModel gotModel;
    private Vector gotVector;
    private Vector availableVector;
    /**
     * Both flags are set to true whenever setCurrentObjPrivilege adds or removes table rows. The
     * caller reads and resets them through the getters and setters at the end of the class.
     */
    private boolean addAction;
    private boolean removeAction;
    /**
     * gotIcon marks table rows whose origin tag is G, and availableIcon marks rows tagged A.
     */
    private final ImageIcon gotIcon = ImageFactory.getIcon("insert.gif");
    private final ImageIcon availableIcon = ImageFactory.getIcon("delete.gif");

    public PrivilegeTree(JmDatabase jmDb, String catalog, int id, String userName, boolean addAction, boolean removeAction, DefaultListModel availableListModel, DefaultTableModel gotModel, Vector gotVector, Vector availableVector)
    {
        lastTreePath = null;
        this.jmDb = jmDb;
        this.catalog = catalog;
        this.userName = userName;
        this.id = id;
        this.addAction = addAction;
        this.removeAction = removeAction;
        this.availableListModel = availableListModel;
        this.gotModel = gotModel;
        this.gotVector = gotVector;
        this.availableVector = availableVector;
        init();
    }

    private void init()
    {
        // This static call is made before the root object is built.
        SimpleObject.setUserOrRole(id, userName);
        databasesObject = new Databases(jmDb, catalog, 1);
        DefaultMutableTreeNode databasesNode = new DefaultMutableTreeNode(databasesObject);
        // The true argument makes the model judge leaf status from each node's allowsChildren
        // flag, which treeWillExpand sets by node type.
        treeModel = new DefaultTreeModel(databasesNode, true);
        setModel(treeModel);
        setShowsRootHandles(false);
        currentTreePath = new TreePath(databasesNode);
        currentNode = databasesNode;
        currentObject = (SimpleObject)currentNode.getUserObject();
        // Only one node can be selected at a time.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeWillExpandListener(this);
        addTreeSelectionListener(this);
        addMouseListener(this);
        treeRenderer = new PrivilegeTreeCellRender();
        treeEditor = new DefaultTreeCellEditor(this, treeRenderer);
        setCellRenderer(treeRenderer);
        setCellEditor(treeEditor);
        try
        {
            // Loads the root's children before expandPath. The isExpanded check in treeWillExpand
            // keeps the expansion event from adding them a second time.
            fireTreeWillExpand(currentTreePath);
        }
        catch(ExpandVetoException ex) { }
        expandPath(currentTreePath);
    }

    public SimpleObject getCurrentObject()
    {
        return currentObject;
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        lastTreePath = currentTreePath;
        // Returns early when the event path is the same object as the current path.
        if(lastTreePath == e.getPath())
            return;
        currentTreePath = e.getPath();
        currentNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent();
        currentObject = (SimpleObject)currentNode.getUserObject();
        try
        {
            fireTreeWillExpand(currentTreePath);
        }
        catch(ExpandVetoException ex) { }
        // The got vector is fetched before the available one. Procedure builds its available list
        // by leaving out what the got list holds, so this argument order matters.
        if(currentObject instanceof TreeObject)
            setCurrentObjPrivilege(((TreeObject)currentObject).getGotOjbPrivilege(), ((TreeObject)currentObject).getAvailableOjbPrivilege());
        else
        if(currentObject instanceof TreeObjects)
            setCurrentObjPrivilege(null, null);
    }

    public void setCurrentObjPrivilege(Vector gotVector, Vector availableVector)
    {
        // Both views are cleared first, so passing two nulls leaves them empty.
        availableListModel.removeAllElements();
        for(; gotModel.getRowCount() > 0; gotModel.removeRow(0))
            removeAction = true;

        if(availableVector == null && gotVector == null)
            return;
        this.availableVector = availableVector;
        this.gotVector = gotVector;
        // The first element of each available row is the privilege name shown in the list.
        for(int i = 0; i < availableVector.size(); i++)
        {
            String s[] = (String[])availableVector.get(i);
            availableListModel.addElement(s[0]);
        }

        for(int i = 0; i < gotVector.size(); i++)
        {
            addAction = true;
            String s[] = (String[])gotVector.get(i);
            // Each got row is [name, Y/N, A/G]. The tag picks the icon and Y sets the checkbox
            // column to true. Rows that match none of the four pairs are skipped. For example,
            // {EXECUTE, N, G} adds gotIcon, EXECUTE, false.
            if(s[1].equals("N") && s[2].equals("A"))
                gotModel.addRow(new Object[] {
                    availableIcon, s[0], new Boolean(false)
                });
            else
            if(s[1].equals("Y") && s[2].equals("A"))
                gotModel.addRow(new Object[] {
                    availableIcon, s[0], new Boolean(true)
                });
            else
            if(s[1].equals("N") && s[2].equals("G"))
                gotModel.addRow(new Object[] {
                    gotIcon, s[0], new Boolean(false)
                });
            else
            if(s[1].equals("Y") && s[2].equals("G"))
                gotModel.addRow(new Object[] {
                    gotIcon, s[0], new Boolean(true)
                });
        }

    }

    public void treeWillExpand(TreeExpansionEvent event)
        throws ExpandVetoException
    {
        currentTreePath = event.getPath();
        currentNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent();
        currentObject = (SimpleObject)currentNode.getUserObject();
        // Objects whose getSubNodes sets isExpanded, as Functions and Procedures do, are loaded
        // once. Other objects are asked again on each expansion.
        if(!currentObject.isExpanded)
        {
            try
            {
                subNodes = currentObject.getSubNodes();
            }
            catch(SQLException ex)
            {
                throw new ExpandVetoException(event, ex.getMessage());
            }
            for(int i = 0; i < subNodes.size(); i++)
            {
                DefaultMutableTreeNode subOfNode;
                // Columns, procedures and sequences get allowsChildren false, so the model shows
                // them as leaves with no expand handle.
                if(((SimpleObject)subNodes.get(i)).getNodeType() == TreeNodeType.COLUMN || ((SimpleObject)subNodes.get(i)).getNodeType() == TreeNodeType.PROCEDURE || ((SimpleObject)subNodes.get(i)).getNodeType() == TreeNodeType.SEQUENCE)
                    subOfNode = new DefaultMutableTreeNode(subNodes.get(i), false);
                else
                    subOfNode = new DefaultMutableTreeNode(subNodes.get(i));
                currentNode.add(subOfNode);
            }

        }
        // reload refreshes the node's subtree so newly added children appear.
        treeModel.reload(currentNode);
    }

    public void treeWillCollapse(TreeExpansionEvent e)
        throws ExpandVetoException
    {
        currentTreePath = e.getPath();
        // Collapsing the previous path leaves the current fields unchanged.
        if(currentTreePath.equals(lastTreePath))
            return;
        currentNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent();
        currentObject = (SimpleObject)currentNode.getUserObject();
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public synchronized void mouseClicked(MouseEvent e)
    {
        grabFocus();
        int clickedRow = getRowForLocation(e.getX(), e.getY());
        // -1 means the click fell outside every row.
        if(clickedRow == -1)
            return;
        lastTreePath = currentTreePath;
        if(lastTreePath == getPathForRow(clickedRow))
            return;
        currentTreePath = getPathForRow(clickedRow);
        currentNode = (DefaultMutableTreeNode)currentTreePath.getLastPathComponent();
        currentObject = (SimpleObject)currentNode.getUserObject();
        // Moving the selection also reaches valueChanged, which refreshes the privilege views.
        setSelectionPath(currentTreePath);
        try
        {
            // Loads the clicked node's children without expanding it on screen.
            fireTreeWillExpand(currentTreePath);
        }
        catch(ExpandVetoException ex) { }
    }

    public SimpleObject getRootObject()
    {
        return databasesObject;
    }

    public TreePath getCurrentTreePath()
    {
        return currentTreePath;
    }

    public void setAddAction(boolean flag)
    {
        addAction = flag;
    }

    public void setRemoveAction(boolean flag)
    {
        removeAction = flag;
    }

    public boolean getAddAction()
    {
        return addAction;
    }

    public boolean getRemoveAction()
    {
        return removeAction;
    }

}
