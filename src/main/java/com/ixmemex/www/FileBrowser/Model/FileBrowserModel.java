package com.ixmemex.www.FileBrowser.Model;

import com.ixmemex.www.CameraCommand;

import java.util.ArrayList;

/**
 * Reads the camera's folder listing: after "0\nOK\n", one file a line as
 * "path,size,access,time", for example "/SD/Normal/a.mov,1024,rw,2026-01-02 10:00".
 */
public class FileBrowserModel {

	public static class ModelException extends Exception {
		public ModelException(String message) {
			super(message);
		}
	}

	/**
	 * The listing's media files; null when the camera did not answer OK. Lines that are not of the
	 * form above, files of other kinds and nodes FileNode rejects are left out.
	 */
	public static ArrayList<FileNode> parseFileList(String reply) {
		if (reply == null || !reply.startsWith(CameraCommand.REPLY_OK)) {
			return null;
		}
		ArrayList<FileNode> list = new ArrayList<FileNode>();
		for (String line : reply.substring(CameraCommand.REPLY_OK.length()).split("\n")) {
			String[] field = line.split(",");
			if (field.length != 4) {
				continue;
			}
			FileNode.Format format = getFormat(field[0]);
			try {
				if (format != FileNode.Format.all) {
					list.add(new FileNode(field[0], format, null, Long.parseLong(field[1]), field[2], field[3]));
				}
			} catch (NumberFormatException | ModelException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** The format by the name's extension, all for any other kind of file. */
	static FileNode.Format getFormat(String name) {
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return FileNode.Format.jpeg;
		} else if (ext.equals("mov") || ext.equals("3gp")) {
			return FileNode.Format.mov;
		} else if (ext.equals("avi") || ext.equals("mp4")) {
			return FileNode.Format.valueOf(ext);
		}
		return FileNode.Format.all;
	}
}
