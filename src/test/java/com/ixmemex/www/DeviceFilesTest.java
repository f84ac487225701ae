/*
 * Browses the camera's card from Device files. It first checks the folder names, then the Normal
 * folder's rows with name, time, size and thumbnail. A row's popup is used to download a file into
 * the app's local folder, or to delete it from the camera after a confirm dialog. openNormalFolder
 * sets up the card and opens the folder, and the tests address rows by MOVIE, PICTURE and
 * SMALL_PICTURE.
 */
package com.ixmemex.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmemex.www.Control.SubmenuDialogFragment;
import com.ixmemex.www.FileBrowser.Model.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest extends AppHarness {
	/**
	 * Row positions in the Normal folder, in the order a.mov, b.jpg, c.jpg that the asserts check.
	 */
	static final int MOVIE = 0, PICTURE = 1, SMALL_PICTURE = 2;

	/**
	 * Seeded random noise makes a JPEG that compresses poorly, so the file and its thumbnail stay
	 * large; seed 1 gives the same photo on every run.
	 */
	private void photo(String name, int width, int height) throws Exception {
		BufferedImage photo = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(1);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				photo.setRGB(x, y, noise.nextInt());
		ImageIO.write(photo, "jpg", new File(card, name));
	}

	/** The camera's Normal folder holds a.mov, b.jpg, a 640x480 photo, and c.jpg, a 160x120 photo whose thumbnail is over 10 kB. */
	private ListView openNormalFolder() throws Exception {
		// startCamera creates Normal while writing a.mov; the photos are written into that folder
		// afterwards.
		startCamera("Normal/a.mov");
		photo("Normal/b.jpg", 640, 480);
		photo("Normal/c.jpg", 160, 120);
		// The time is parsed in the same pattern the row uses, so the row's time can be compared
		// as text.
		new File(card, "Normal/a.mov").setLastModified(
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-01-02 10:00").getTime());
		startApp();
		press(R.id.btn_device_files);
		ListView folders = (ListView) activity.findViewById(R.id.folderList);
		// Folders come in the fixed order Normal, Event, Photo, even though the card holds only
		// Normal.
		assertEquals("Normal", ((TextView) row(folders, 0)).getText().toString());
		assertEquals("Event", ((TextView) row(folders, 1)).getText().toString());
		assertEquals("Photo", ((TextView) row(folders, 2)).getText().toString());
		clickRow(folders, 0);
		// The same ListView id now holds the files. Its adapter is filled in the background, so
		// the test waits for all 3 entries.
		ListView files = (ListView) activity.findViewById(R.id.folderList);
		waitFor("the file list", () -> files.getAdapter().getCount() == 3);
		return files;
	}

	/** Taps the row's more icon, then the popup's item. */
	private void choose(ListView files, int position, int item) {
		// iv_more opens the file popup; these tests use item 0 to download and item 1 to delete.
		row(files, position).findViewById(R.id.iv_more).performClick();
		choosePopupItem(item);
	}

	@Test
	public void aFolderListsItsFilesWithThumbnails() throws Exception {
		ListView files = openNormalFolder();
		assertEquals("Normal", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		View movie = row(files, MOVIE);
		assertEquals("a.mov", text(movie, R.id.fileListName));
		assertEquals("2026-01-02 10:00", text(movie, R.id.fileListTime));
		assertEquals(Formatter.formatFileSize(activity, new File(card, "Normal/a.mov").length()), text(movie, R.id.fileListSize));
		assertEquals("b.jpg", text(row(files, PICTURE), R.id.fileListName));

		// mTmb is set once the picture's thumbnail has loaded in the background.
		FileNode picture = (FileNode) files.getAdapter().getItem(PICTURE);
		waitFor("the thumbnail", () -> picture.mTmb != null);
		ImageView pictureThumbnail = (ImageView) row(files, PICTURE).findViewById(R.id.fileListThumbnail);
		Bitmap shown = ((BitmapDrawable) pictureThumbnail.getDrawable()).getBitmap();
		// The 640x480 photo is shown at 160x120, a quarter of each side, keeping 4:3.
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());
		FileNode small = (FileNode) files.getAdapter().getItem(SMALL_PICTURE);
		// c.jpg is already 160x120, and its thumbnail, though over 10 kB, still loads at width
		// 160.
		waitFor("the thumbnail over 10 kB", () -> small.mTmb != null);
		assertEquals(160, small.mTmb.getWidth());
		// A movie gets no thumbnail bitmap; its row shows the ic_video drawable instead.
		assertNull(((FileNode) files.getAdapter().getItem(MOVIE)).mTmb);
		ImageView movieThumbnail = (ImageView) row(files, MOVIE).findViewById(R.id.fileListThumbnail);
		assertEquals(R.drawable.ic_video, shadowOf(movieThumbnail.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theFoldersStayWhenTheScreenTurns() throws Exception {
		startCamera();
		startApp();
		press(R.id.btn_device_files);
		turnScreen();
		ListView folders = (ListView) activity.findViewById(R.id.folderList);
		assertEquals("Photo", ((TextView) row(folders, 2)).getText().toString());
	}

	@Test
	public void downloadCopiesTheFileIntoTheLocalFolder() throws Exception {
		ListView files = openNormalFolder();
		choose(files, PICTURE, 0);
		File local = new File(MainActivity.getAppDir(), "b.jpg");
		// A dialog shows while the copy runs. Once the latest dialog stops showing, the local file
		// must match the card's bytes exactly.
		waitFor("the download", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertArrayEquals(Files.readAllBytes(new File(card, "Normal/b.jpg").toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheFileFromTheCamera() throws Exception {
		ListView files = openNormalFolder();
		choose(files, MOVIE, 1);
		DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		assertEquals("Delete a.mov?", text(confirm.getView(), R.id.tv_message));
		confirm.getView().findViewById(R.id.btn_cancel).performClick();
		// The sleep gives a delete time to reach the camera if one were sent, before the test
		// checks that the file and all 3 rows remain.
		Thread.sleep(300);
		idle();
		assertTrue(new File(card, "Normal/a.mov").exists());
		assertEquals(3, files.getAdapter().getCount());

		choose(files, MOVIE, 1);
		confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		// After OK the list reloads without a.mov, which moves b.jpg to position 0.
		confirm.getView().findViewById(R.id.btn_ok).performClick();
		waitFor("the list without a.mov", () -> files.getAdapter().getCount() == 2);
		assertFalse(new File(card, "Normal/a.mov").exists());
		assertEquals("b.jpg", text(row(files, 0), R.id.fileListName));

		// Turned while it asks, the dialog is made again with its question.
		choose(files, 0, 1);
		// The confirm dialog is asking about b.jpg when the screen turns, and the remade dialog
		// must carry the same question.
		turnScreen();
		confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SubmenuDialogFragment.TAG);
		assertEquals("Delete b.jpg?", text(confirm.getView(), R.id.tv_message));
	}
}
