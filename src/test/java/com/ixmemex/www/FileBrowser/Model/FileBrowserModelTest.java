/*
 * Checks how FileBrowserModel.parseFileList reads the camera's text reply. A null reply, or one
 * with status -1 and ERROR, gives null. An OK reply keeps only media files with a numeric size, an
 * r or rw field and all four fields. It leaves out a .txt, a w-only file, a non-numeric size and a
 * short line.
 */
package com.ixmemex.www.FileBrowser.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;

public class FileBrowserModelTest {

	@Test
	public void aFailedReplyHasNoList() {
		assertNull(FileBrowserModel.parseFileList(null));
		assertNull(FileBrowserModel.parseFileList("-1\nERROR\n"));
	}

	@Test
	public void readsMediaFilesAndLeavesOutTheRest() {
		ArrayList<FileNode> list = FileBrowserModel.parseFileList("0\nOK\n"
				+ "/SD/Normal/a.MOV,100,rw,2026-01-02 10:00\n"
				+ "/SD/Normal/b.jpg,7,r,2026-01-02 10:01\n"
				+ "/SD/Normal/c.3gp,8,rw,t\n"
				+ "/SD/Normal/d.avi,9,rw,t\n"
				+ "/SD/Normal/e.mp4,10,rw,t\n"
				+ "/SD/Normal/notes.txt,5,rw,t\n"
				+ "/SD/Normal/locked.mov,5,w,t\n"
				+ "/SD/Normal/broken.mov,five,rw,t\n"
				+ "/SD/Normal/short.mov,5\n");
		// Five of the nine lines are kept. Names keep their full path, an upper-case .MOV reads as
		// mov, and .3gp also maps to mov.
		assertEquals(5, list.size());
		FileNode movie = list.get(0);
		assertEquals("/SD/Normal/a.MOV", movie.mName);
		assertEquals(FileNode.Format.mov, movie.mFormat);
		assertEquals(100, movie.mSize);
		assertEquals("2026-01-02 10:00", movie.mTime);
		assertEquals(FileNode.Format.jpeg, list.get(1).mFormat);
		assertEquals(FileNode.Format.mov, list.get(2).mFormat);
		assertEquals(FileNode.Format.avi, list.get(3).mFormat);
		assertEquals(FileNode.Format.mp4, list.get(4).mFormat);
	}
}
