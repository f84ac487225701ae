/*
 * Lists the app's local folder under Local files, leaving out files that are not media. Tapping a
 * row starts a view intent with the file's MIME type and a content URI from the app's provider. A
 * long press offers delete behind a confirm dialog, and an empty list gives way to a placeholder.
 */
package com.ixmemex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.Control.SubmenuDialogFragment;
import com.ixmemex.www.FileBrowser.Model.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest extends AppHarness {

	/**
	 * Each file holds its own name as content. The wait expects one row fewer than names, so each
	 * caller passes exactly one file the list leaves out, here a .txt.
	 */
	private ListView openLocalFiles(String... names) throws Exception {
		for (String name : names) {
			Files.write(new File(MainActivity.getAppDir(), name).toPath(), name.getBytes());
		}
		startApp();
		press(R.id.btn_local_files);
		ListView list = (ListView) activity.findViewById(R.id.browserList);
		waitFor("the local list", () -> list.getAdapter().getCount() == names.length - 1);
		return list;
	}

	/**
	 * Matches a row by the end of its path; -1 means no row matches, which the tests use to show
	 * that a file is not listed.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileNode) list.getAdapter().getItem(i)).mName.endsWith("/" + name)) {
				return i;
			}
		}
		return -1;
	}

	private Intent tap(ListView list, String name) {
		clickRow(list, position(list, name));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsTheMediaFilesAndOpensThemThroughTheProvider() throws Exception {
		ListView list = openLocalFiles("a.jpg", "b.3gp", "c.mp4", "d.txt");
		// The title counts only the listed media files: 3 of the 4 written.
		assertEquals("Phone / Snooper (3 items)", ((TextView) activity.findViewById(R.id.browserTitle)).getText().toString());
		assertEquals(-1, position(list, "d.txt"));

		Intent view = tap(list, "a.jpg");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		// Files open through a content URI under the snooper path, not through a file path; b.3gp
		// gets the type video/3gp.
		assertEquals("content://com.ixmemex.www.provider/snooper/a.jpg", view.getData().toString());
		view = tap(list, "b.3gp");
		assertEquals("video/3gp", view.getType());
		assertEquals("content://com.ixmemex.www.provider/snooper/b.3gp", view.getData().toString());
	}

	private void longPressDelete(ListView list, String name, int button) {
		int position = position(list, name);
		// The long-click listener is called directly, since performItemClick would be a plain tap.
		// In this popup, item 0 is delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		choosePopupItem(0);
		DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		confirm.getView().findViewById(button).performClick();
		idle();
	}

	@Test
	public void longPressDeletesAfterConfirmation() throws Exception {
		ListView list = openLocalFiles("a.jpg", "b.3gp", "x.txt");
		longPressDelete(list, "a.jpg", R.id.btn_cancel);
		assertTrue(new File(MainActivity.getAppDir(), "a.jpg").exists());

		longPressDelete(list, "a.jpg", R.id.btn_ok);
		assertFalse(new File(MainActivity.getAppDir(), "a.jpg").exists());
		assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
		// After the delete the list reloads to a single row, b.3gp.
		waitFor("the reloaded list", () -> list.getAdapter().getCount() == 1);
		assertEquals(-1, position(list, "a.jpg"));
	}

	@Test
	public void anEmptyFolderShowsThePlaceholder() throws Exception {
		// Only a .txt is written, so the list has no rows: the placeholder container shows and the
		// list is GONE.
		openLocalFiles("x.txt");
		waitFor("the placeholder", () -> activity.findViewById(R.id.ll_image_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.browserList).getVisibility());
	}
}
