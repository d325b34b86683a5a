/*
 * Shows a small Swing window that gathers a folder path, an optional cover image and a chapter
 * naming choice, then writes a Podcast.POD text file with one chapter entry per .m4a file in that
 * folder. Every button click goes to actionPerformed, which dispatches on the button label, so the
 * label strings also act as commands. The folder button fills outputFolder and files, the cover
 * button fills Cover, CoverName and hasImage, and the create button reads all of them. Chapter
 * start times build up in the shared time field from each file's track length, read with
 * jaudiotagger, and the program exits after a successful write.
 */
import Dating.Time;

import Exceptions.EndingException;
import Exceptions.FolderException;
import Exceptions.NoFilesSelectedException;
import Exceptions.NoFolderSelectedException;

import LAF.LAF_2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class audiobookMakerPro extends JFrame implements ListSelectionListener, ActionListener{

	/**
	 * Read once when the class loads and used only to centre the window.
	 */
	private static 			 Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
	static 			 audiobookMakerPro maker;
	/**
	 * Decides whether artwork and image lines are written and whether the no-cover confirmation
	 * appears.
	 */
	private 			 boolean hasImage = false;
	/**
	 * Start offset of the next chapter, advanced by each track's length while the file is written.
	 */
	private 			 Time time = new Time(0, 0, 0);
	private 			 BufferedImage Cover;
	/**
	 * outputFolder is used both as a filesystem path and as the altfolder1 and basename values in
	 * the .POD; null means no valid folder has been chosen.
	 */
	private 			 String outputFolder, CoverName;
	private 			 JPanel buttonPanel;
	private 			 JButton chooseImage, output, create;
	private 			 JLabel selectedFolder, selectedImage;
	private 	 		 JRadioButton typeSelf, useNumbers, useFilenames;
	private 	 		 ButtonGroup chapterGroup;
	/**
	 * Matching files sorted by name; that order sets chapter numbers and start times.
	 */
	private				 File files[];
	
	public audiobookMakerPro(){ 
		this("iPod Audiobook Maker");
	}
	
	public audiobookMakerPro(String s){
		super(s);
	}
	
	/**
	 * The button texts set here must match the strings compared in actionPerformed, because a
	 * JButton's action command defaults to its text.
	 */
	public void initComponents(){
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setLayout(new FlowLayout());
		JPanel labelPanel = new JPanel(new FlowLayout());
		selectedFolder = new JLabel("Ordner: <Keiner> -");
		selectedImage = new JLabel("Cover: <Keins>");
		labelPanel.add(selectedFolder);
		labelPanel.add(selectedImage);
		buttonPanel = new JPanel(new GridLayout(0, 1));
		chooseImage = new JButton("Cover auswählen");
		output = new JButton("Ordner");
		create = new JButton(".POD Datei erstellen");
		chapterGroup = new ButtonGroup();
		useNumbers = new JRadioButton("Kapitel durchnummerieren", true);
		useFilenames = new JRadioButton("Dateinamen als Kapitelnamen verwenden", false);
		typeSelf = new JRadioButton("Kapitel selber benennen", false);
		output.setToolTipText("<html><head></head><body><b>Der Name des Unterordners im Slideshow Assembler-Verzeichnis</b>, in dem die Audiodateien liegen" +
					"<br />und in dem die .POD Datei und die .m4b Datei gespeichert werden sollen</body></html>");
		chooseImage.setToolTipText("Der Name der Bilddatei im \"Ordner\", die als Cover verwendet werden soll");
		useNumbers.setToolTipText("Die Namen der Kapitel werden \"001, 002, ...\" genannt");
		useFilenames.setToolTipText("<html><head></head><body>Die Namen der Kapitel werden nach den Namen der dazugehörigen Dateien benannt." +
					"<br>Oft werden die Namen dadurch <b>besonders lang</b>.</body></html>");
		typeSelf.setToolTipText("Kapitelnamen selber angeben");
		
		//ActionListeners
		chooseImage.addActionListener(this);
		output.addActionListener(this);
		create.addActionListener(this);
		chapterGroup.add(useNumbers);
		chapterGroup.add(useFilenames);
		chapterGroup.add(typeSelf);
		
		buttonPanel.add(labelPanel);
		buttonPanel.add(output);
		buttonPanel.add(chooseImage);
		buttonPanel.add(create);
		buttonPanel.add(useNumbers);
		buttonPanel.add(useFilenames);
		buttonPanel.add(typeSelf);
		this.add(buttonPanel);
		this.pack();
		// Centres the packed frame, e.g. a 1920 pixel wide screen and a 400 pixel wide window give
		// x = 760.
		this.setLocation((ScreenSize.width - this.getWidth()) / 2, (ScreenSize.height - this.getHeight()) / 2);
		this.setResizable(false);
		this.setVisible(true);
	}
	
	public static void main (String args[]){
		
		// Runs before any component is built.
		LAF_2.setLAF("Nimbus");
		
		maker = new audiobookMakerPro();
		maker.initComponents();
		
	}

	@Override
	public void valueChanged(ListSelectionEvent evt){
			
	}

	@Override
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("Ordner")){
			String s = JOptionPane.showInputDialog(null, "Bitte Namen des Ordners angeben", "Eingabe", JOptionPane.PLAIN_MESSAGE);
			// A cancelled dialog returns null and keeps the folder chosen before.
			if (s == null) return;
			outputFolder = s;
			
			try{
				File f = new File (outputFolder);
			
				// On failure the catch below resets outputFolder to null, so the cover and create
				// actions refuse to continue.
				if (!f.exists() || !f.isDirectory()) throw new FolderException();
				
				// The match is case-sensitive, so "Track.M4A" is skipped; a folder without matches
				// gives an empty array rather than null, so creation still passes the files check.
				files = f.listFiles(new FileFilter(){

					@Override
					public boolean accept(File pathname){
						return pathname.getName().endsWith(".m4a");
					}
				
				});
				Arrays.sort(files);
				
				this.selectedFolder.setText("Ordner: " + this.outputFolder + " -");
				this.selectedFolder.repaint();
			} catch (FolderException exc){
				JOptionPane.showMessageDialog(null, "Ordner wurde nicht gefunden", "Fehler", JOptionPane.ERROR_MESSAGE);
				outputFolder = null;
			}
			
		}
		
		if (e.getActionCommand().equals("Cover auswählen")){
			// The cover is looked up inside the chosen folder, so a folder is required first.
			if (outputFolder != null){
				String s = JOptionPane.showInputDialog(null, "Bitte Namen der Bilddatei eingeben", "Eingabe", JOptionPane.PLAIN_MESSAGE);
			
				try{
					// A cancelled dialog returns null; it is turned into an IOException carrying
					// the marker message "go" so the handler below skips the error dialog.
					if (s == null) throw new IOException("go");
				
					// The extension check ignores case, so "Cover.JPG" is accepted.
					if (!s.toLowerCase().endsWith(".jpg") && !s.toLowerCase().endsWith(".png")) throw new EndingException();
					Cover = ImageIO.read(new File (this.outputFolder + File.separator + s));
					// ImageIO.read returns null for content that no image reader understands.
					if (Cover == null) throw new IOException(s);
					hasImage = true;
					selectedImage.setText("Cover: " + s);
				} catch (IOException exc){
					if (!exc.getMessage().equals("go")){
						Cover = null;
						JOptionPane.showMessageDialog(null, "Bilddatei wurde nicht gefunden", "Fehler", JOptionPane.WARNING_MESSAGE);
						hasImage = false;
					}
				} catch (EndingException exc){
					JOptionPane.showMessageDialog(null, "Das Cover muss eine .jpg oder .png Datei sein", "Fehler", JOptionPane.ERROR_MESSAGE);
					Cover = null;
					hasImage = false;
				}
				
				if (Cover != null){
					hasImage = true;
					CoverName = s;
				}
			} else JOptionPane.showMessageDialog(null, "Bitte geben sie zuerst einen Ausgabeordner an", "Fehler", JOptionPane.ERROR_MESSAGE);
			
		}
		
		if (e.getActionCommand().equals(".POD Datei erstellen")){
			// Restored to the default cursor at the end of this branch after any caught outcome.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try{
				
				// Checks run in order: folder, then files, then the cover confirmation.
				if (outputFolder == null) throw new NoFolderSelectedException();
				if (files == null) throw new NoFilesSelectedException();
				
				if (!hasImage){
					// Only an explicit No aborts, through EndingException caught silently below;
					// closing the dialog returns CLOSED_OPTION and creation continues.
					if (JOptionPane.showConfirmDialog(null, "Es wurde kein Cover ausgeählt.\nDatei trotzdem erstellen?", "Kein Cover", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) throw new EndingException();
				}
				
				// chapter start times always begin at zero, also after an aborted attempt
				time = new Time(0, 0, 0);
				// Declared outside the loop so the catch handlers can name files[i], the file
				// being processed when the error occurred.
				int i = 0;
				
				// Written into the chosen folder; FileWriter replaces any existing
				// Podcast.POD. The writer is closed also when a chapter name is cancelled
				// or a track can't be read.
				try (FileWriter fWriter = new FileWriter(outputFolder + File.separator + "Podcast.POD");
						BufferedWriter writer = new BufferedWriter(fWriter)){
					writer.write("[Podcast]\n");
					writer.write("altfolder1=" + outputFolder + "\n");
					writer.write("basename=" + outputFolder + "\n");
					writer.write("audiobook=true\n");
					if (hasImage){
						writer.write("artwork=" + CoverName + "\n");
						writer.write("imgwidth=" + Cover.getWidth() + "\n");
						writer.write("imgheight=" + Cover.getHeight() + "\n");
					}
					// The count equals the number of matched files, one Editpoint section each.
					writer.write("editpointcount=" + files.length + "\n\n\n");
					for (i = 0; i < files.length; i++){
						writer.write("[Editpoint_" + (i + 1) + "]\n");
						if (hasImage) writer.write("image=" + CoverName + "\n");
						writer.write("audiofile=" + files[i].getName() + "\n");
						if (useNumbers.isSelected()){
								writer.write("chapter=");
								// Pads the chapter number to three digits: 7 becomes "007", 42
								// becomes "042", and 100 or more is written unpadded.
								if ((i + 1) < 100){
									writer.write("0");
									if ((i + 1) < 10) writer.write("0");
								}
								writer.write((i + 1) + "\n");
						} else if (useFilenames.isSelected()) writer.write("chapter=" + files[i].getName() + "\n");
						else if (typeSelf.isSelected()){
							String s = JOptionPane.showInputDialog(null, "Kapitelname der Datei " + files[i].getName() + " angeben (" + (i + 1) + " von " + files.length + ")",
													"Kapitelnamen eingeben", JOptionPane.PLAIN_MESSAGE);
							// Cancelling any single chapter name aborts the whole run through
							// EndingException.
							if (s == null) throw new EndingException();
							writer.write("chapter=" + s + "\n");
						}
						// The start is written before this track's length is added, so each
						// chapter begins at the total length of the tracks before it.
						writer.write("start=" + time.asString() + ".00\n\n");
						AudioFile af = AudioFileIO.read(files[i]);
						time.add(0, 0, af.getAudioHeader().getTrackLength());
					}
					writer.close();
					JOptionPane.showMessageDialog(null, "Fertig!\nDas Program schließt automatisch", "Fertig", JOptionPane.INFORMATION_MESSAGE);
					// Ends the whole program once the file is written.
					System.exit(0);
				} catch (CannotReadException exc){
					// These handlers cover failures from AudioFileIO.read on files[i].
					JOptionPane.showMessageDialog(null, "<html><head></head><body>Die Datei<br><b>" + files[i] + "</b><br>konnte nicht gelesen werden</body></html>",
								"Fehler", JOptionPane.ERROR_MESSAGE);
				} catch (TagException exc){
					JOptionPane.showMessageDialog(null, "<html><head></head><body>Es ist ein unbekannter Fehler bei der Datei<br><b>" + files[i] + "</b><br>aufgetreten</body></html>",
							"Fehler", JOptionPane.ERROR_MESSAGE);
				} catch (ReadOnlyFileException exc){
					JOptionPane.showMessageDialog(null, "<html><head></head><body>Die Datei<br><b>" + files[i] + "</b><br>ist eine Read-Only Datei</body></html>",
							"Fehler", JOptionPane.ERROR_MESSAGE);
				} catch (InvalidAudioFrameException exc){
					JOptionPane.showMessageDialog(null, "<html><head></head><body>Es ist ein unbekannter Fehler bei der Datei<br><b>" + files[i] + "</b><br>aufgetreten</body></html>",
							"Fehler", JOptionPane.ERROR_MESSAGE);
				} catch (IOException exc) {
					// Also catches write errors on the .POD file itself.
					JOptionPane.showMessageDialog(null, "Es ist ein unbekannter Fehler aufgetreten", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
				
			} catch (NoFolderSelectedException exc){
				JOptionPane.showMessageDialog(null, "Bitte wählen sie einen Ausgabeordner an", "Fehler", JOptionPane.ERROR_MESSAGE);
			} catch (NoFilesSelectedException exc){
				JOptionPane.showMessageDialog(null, "Es wurden keine Dateien ausgewählt", "Fehler", JOptionPane.ERROR_MESSAGE);
			} catch (EndingException exc){}
			
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
	}
	
}
