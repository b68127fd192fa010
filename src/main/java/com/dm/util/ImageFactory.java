package com.dm.util;

import javax.swing.ImageIcon;

public class ImageFactory {
	/**
	 * @param name file name of an icon under /images on the classpath
	 * @return ImageIcon
	 */
	public static ImageIcon getIcon(String name) {
		return new ImageIcon(ImageFactory.class.getResource("/images/" + name));
	}
}
