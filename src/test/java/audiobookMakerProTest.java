/*
 * Tests drive the program's frame end to end against a temporary folder holding three m4a files
 * and a 60 by 40 png cover. A button click runs doClick on a daemon thread, so the modal dialogs
 * it opens block that thread while the test finds each dialog's JOptionPane, sets its input and
 * value on the event thread, and finally joins the click thread. Dialogs already showing, and each
 * unanswered finish dialog, are kept in a static set so later searches skip them. The frame is
 * disposed after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real frame: each click runs on its own thread and the test answers the dialogs.
 * A "Fertig!" dialog is never answered, so System.exit is never reached.
 */
public class audiobookMakerProTest{

	/**
	 * Static so it outlives a test: JUnit builds a new instance per test, but dialogs left showing
	 * stay across tests.
	 */
	private static final Set<Window> leftOpen = new HashSet<>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File book;
	/**
	 * The thread of the latest click; dialog() reads its stack and finished() joins it.
	 */
	private Thread action;
	/**
	 * Set by the click thread's uncaught exception handler; finished() asserts it is still null.
	 */
	private Throwable failure;

	@Before
	public void start() throws Exception{
		// Records dialogs still showing from earlier tests, such as finish dialogs never answered,
		// whose panes would otherwise look unanswered to dialog().
		for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) leftOpen.add(w);
		audiobookMakerPro.main(new String[0]);
		book = tmp.newFolder("book");
		// Copied out of name order; the expected editpoints still list them 01, 02, 03.
		for (String name : new String[]{"03 Ende.m4a", "01 Anfang.m4a", "02 Mitte.m4a"})
			Files.copy(new File("src/test/resources/book/" + name).toPath(), new File(book, name).toPath());
		// A blank image whose size the POD test expects as imgwidth 60 and imgheight 40.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(book, "cover.png"));
	}

	@After
	public void stop() throws Exception{
		SwingUtilities.invokeAndWait(() -> audiobookMakerPro.maker.dispose());
	}

	/**
	 * Depth first search for the first component of type whose text equals text, or any of that
	 * type when text is null; a non null text only works for labels and buttons, since anything
	 * not a JLabel is cast to AbstractButton.
	 */
	private <T extends Component> T find(Container c, Class<T> type, String text){
		for (Component child : c.getComponents()){
			if (type.isInstance(child) && (text == null
					|| text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText()))) return type.cast(child);
			if (child instanceof Container){
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void click(String text){
		AbstractButton button = find(audiobookMakerPro.maker, AbstractButton.class, text);
		// The action opens modal dialogs that block until answered, so it runs on its own thread
		// while the test answers them.
		action = new Thread(button::doClick);
		// Daemon so a click still blocked in a dialog cannot keep the JVM running after the tests.
		action.setDaemon(true);
		action.setUncaughtExceptionHandler((t, e) -> failure = e);
		action.start();
	}

	/**
	 * Waits for the next dialog of the program and returns its option pane, once the click thread
	 * waits in it: a dialog that is answered before that never returns.
	 */
	private JOptionPane dialog() throws Exception{
		// Polls up to 200 times at 50 ms, about ten seconds, before failing.
		for (int n = 0; n < 200; n++){
			if (waitsInDialog()) for (Window w : Window.getWindows()){
				if (w instanceof JDialog && w.isShowing() && !leftOpen.contains(w)){
					JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
					// A value still UNINITIALIZED_VALUE marks a pane not yet answered, which skips
					// dialogs closing after an earlier answer.
					if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) return pane;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	private boolean waitsInDialog(){
		// A modal dialog shown off the event thread waits through java.awt.WaitDispatchSupport, so
		// finding it on the click thread's stack means that thread sits inside the dialog.
		for (StackTraceElement frame : action.getStackTrace()) if (frame.getClassName().equals("java.awt.WaitDispatchSupport")) return true;
		return false;
	}

	private void answer(JOptionPane pane, Object input, Object value) throws Exception{
		// Setting the value closes the pane's dialog; an input dialog then returns the input set
		// here, or null when none was set, as with a CANCEL answer.
		SwingUtilities.invokeAndWait(() -> {
			if (input != null) pane.setInputValue(input);
			pane.setValue(value);
		});
		// Gives the dialog time to close and the click thread time to move on before the next
		// search.
		Thread.sleep(100);
	}

	private void type(String input) throws Exception{
		answer(dialog(), input, JOptionPane.OK_OPTION);
	}

	/** Answers a message dialog, returning its message. */
	private String message() throws Exception{
		JOptionPane pane = dialog();
		answer(pane, null, JOptionPane.OK_OPTION);
		return pane.getMessage().toString();
	}

	/** Clicks a button whose action asks for one input and ends without another dialog. */
	private void choose(String button, String input) throws Exception{
		click(button);
		type(input);
		finished();
	}

	/** Clicks a button whose action asks for one input and answers it with a message, returning that. */
	private String refused(String button, String input) throws Exception{
		click(button);
		type(input);
		String text = message();
		finished();
		return text;
	}

	private void finished() throws Exception{
		// Waits up to ten seconds for the click action to end, then asserts it ended and threw
		// nothing.
		action.join(10000);
		assertFalse(action.isAlive());
		assertNull(failure);
	}

	/** Waits for "Fertig!", leaves it showing and returns the written Podcast.POD. */
	private String written() throws Exception{
		JOptionPane pane = dialog();
		assertEquals("Fertig!\nDas Program schließt automatisch", pane.getMessage());
		// Recorded so later dialog() calls, in this test and the following ones, skip this still
		// showing dialog.
		leftOpen.add(SwingUtilities.getWindowAncestor(pane));
		return new String(Files.readAllBytes(new File(book, "Podcast.POD").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void startOpensCentredWindowInNimbus() throws Exception{
		audiobookMakerPro frame = audiobookMakerPro.maker;
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		assertTrue(frame.isShowing());
		// Without a window manager the frame may later report x 0 where it is drawn centred, so the
		// position is read as the program sets it.
		Rectangle[] placed = new Rectangle[1];
		// A second frame whose setLocation records where initComponents places it, before a window
		// manager can move it.
		audiobookMakerPro second = new audiobookMakerPro(){
			@Override
			public void setLocation(int x, int y){
				placed[0] = new Rectangle(x, y, getWidth(), getHeight());
				super.setLocation(x, y);
			}
		};
		second.initComponents();
		second.dispose();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centred means half of screen size minus frame size, with integer division; a 1920 by
		// 1080 screen and a 600 by 400 frame give (660, 340).
		assertEquals(new Point((screen.width - placed[0].width) / 2, (screen.height - placed[0].height) / 2), placed[0].getLocation());
		for (String text : new String[]{"Ordner", "Cover auswählen", ".POD Datei erstellen", "Dateinamen als Kapitelnamen verwenden", "Kapitel selber benennen"})
			assertNotNull(text, find(frame, AbstractButton.class, text));
		// Numbered chapters are the option selected at start.
		assertTrue(find(frame, AbstractButton.class, "Kapitel durchnummerieren").isSelected());
	}

	@Test
	public void folderMustExist() throws Exception{
		// A missing folder is refused, and the cover button then still asks for a folder first.
		assertEquals("Ordner wurde nicht gefunden", refused("Ordner", new File(book, "fehlt").getPath()));
		click("Cover auswählen");
		assertEquals("Bitte geben sie zuerst einen Ausgabeordner an", message());
		finished();
		choose("Ordner", book.getPath());
		assertNotNull(find(audiobookMakerPro.maker, JLabel.class, "Ordner: " + book.getPath() + " -"));
		click("Ordner");
		// Cancelling the folder input keeps the earlier folder, as the cover chosen next is still
		// found in it.
		answer(dialog(), null, JOptionPane.CANCEL_OPTION);
		finished();
		choose("Cover auswählen", "cover.png");
		assertNotNull(find(audiobookMakerPro.maker, JLabel.class, "Cover: cover.png"));
	}

	@Test
	public void coverIsAnImageInTheFolder() throws Exception{
		choose("Ordner", book.getPath());
		assertEquals("Das Cover muss eine .jpg oder .png Datei sein", refused("Cover auswählen", "cover.txt"));
		assertEquals("Bilddatei wurde nicht gefunden", refused("Cover auswählen", "fehlt.png"));
		Files.write(new File(book, "kaputt.png").toPath(), "kein Bild".getBytes(StandardCharsets.UTF_8));
		// A png name holding no image gets the same refusal as a missing file.
		assertEquals("Bilddatei wurde nicht gefunden", refused("Cover auswählen", "kaputt.png"));
		choose("Cover auswählen", "cover.png");
		assertNotNull(find(audiobookMakerPro.maker, JLabel.class, "Cover: cover.png"));
	}

	@Test
	public void createWritesNumberedChaptersWithCover() throws Exception{
		choose("Ordner", book.getPath());
		choose("Cover auswählen", "cover.png");
		click(".POD Datei erstellen");
		// Start times are the summed lengths of the files before each; the expected 00:00:02.00
		// and 00:00:05.00 imply files of 2 and 3 seconds, and chapters are numbered with three
		// digits.
		assertEquals("[Podcast]\naltfolder1=" + book.getPath() + "\nbasename=" + book.getPath() + "\naudiobook=true\n"
				+ "artwork=cover.png\nimgwidth=60\nimgheight=40\neditpointcount=3\n\n\n"
				+ "[Editpoint_1]\nimage=cover.png\naudiofile=01 Anfang.m4a\nchapter=001\nstart=00:00:00.00\n\n"
				+ "[Editpoint_2]\nimage=cover.png\naudiofile=02 Mitte.m4a\nchapter=002\nstart=00:00:02.00\n\n"
				+ "[Editpoint_3]\nimage=cover.png\naudiofile=03 Ende.m4a\nchapter=003\nstart=00:00:05.00\n\n", written());
	}

	@Test
	public void chapterNamesFromFilesOrTyped() throws Exception{
		choose("Ordner", book.getPath());
		SwingUtilities.invokeAndWait(() -> find(audiobookMakerPro.maker, AbstractButton.class, "Dateinamen als Kapitelnamen verwenden").setSelected(true));
		click(".POD Datei erstellen");
		// Without a cover, creating first asks a question; YES goes on and writes a POD with no
		// artwork line.
		answer(dialog(), null, JOptionPane.YES_OPTION);
		String pod = written();
		assertTrue(pod.contains("audiofile=02 Mitte.m4a\nchapter=02 Mitte.m4a\nstart=00:00:02.00\n"));
		assertFalse(pod.contains("artwork="));

		SwingUtilities.invokeAndWait(() -> find(audiobookMakerPro.maker, AbstractButton.class, "Kapitel selber benennen").setSelected(true));
		click(".POD Datei erstellen");
		answer(dialog(), null, JOptionPane.YES_OPTION);
		type("Prolog");
		// Cancelling the second chapter name ends the action with no finish dialog.
		answer(dialog(), null, JOptionPane.CANCEL_OPTION);
		finished();
		// Starting over, all three chapter names are typed and written in file order.
		click(".POD Datei erstellen");
		answer(dialog(), null, JOptionPane.YES_OPTION);
		type("Prolog");
		type("Mitte");
		type("Schluss");
		pod = written();
		assertTrue(pod.contains("chapter=Prolog\nstart=00:00:00.00\n"));
		assertTrue(pod.contains("audiofile=03 Ende.m4a\nchapter=Schluss\nstart=00:00:05.00\n"));
	}

	@Test
	public void createStopsOnErrors() throws Exception{
		click(".POD Datei erstellen");
		assertEquals("Bitte wählen sie einen Ausgabeordner an", message());
		finished();
		// A file named as audio but holding text, so reading its length fails.
		Files.write(new File(book, "04 Kaputt.m4a").toPath(), "kein Audio".getBytes(StandardCharsets.UTF_8));
		choose("Ordner", book.getPath());
		click(".POD Datei erstellen");
		// Answering NO to the question ends the action without any further dialog.
		answer(dialog(), null, JOptionPane.NO_OPTION);
		finished();
		click(".POD Datei erstellen");
		answer(dialog(), null, JOptionPane.YES_OPTION);
		// The error message is HTML that names the unreadable file.
		assertTrue(message().contains("04 Kaputt.m4a</b><br>konnte nicht gelesen werden"));
		finished();
	}

}
