/*
 * Keeps the game's display and sound preferences in static fields and moves them to and from
 * data/prefs.txt under the working directory. loadSettings reads the file line by line in a fixed
 * order: eight flags, then the autosave number, the last IP and the last name. saveSettings writes
 * the same fields in the same order, so the two methods must change together. A flag line is read
 * as false only when its first character is '0'; any other first character reads as true.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class DisplaySettings {
	
	/**
	 * Each flag below fills one line of the preferences file, in the order both methods use, which
	 * differs from the order of these declarations.
	 */
	static boolean showAnimation;
	static boolean interestingOnly;
	static boolean showOrderCodes;
	static boolean showCityPoints;
	static boolean playMusic;
	static boolean playSound;
	static boolean showCityNames;
	static boolean alwaysAlert;
	static String lastIP;
	static String lastName;
	static int autoSave;
	
	/**
	 * Only opening or closing the file can throw out of this method; any failure while reading is
	 * caught, shown in a dialog, and leaves the fields read so far set and the rest unchanged.
	 */
	public static void loadSettings() throws IOException{
		
		// If the file is missing, the FileNotFoundException leaves the method before the try, and
		// no field changes.
		BufferedReader source = new BufferedReader(new FileReader(System.getProperty("user.dir") + "/data/prefs.txt"));
		
		try {
			
			// An empty line makes charAt throw, and a file that ends early makes readLine return
			// null; the catch below handles both cases.
			if (source.readLine().charAt(0) == '0'){
				showAnimation = false;
			}
			else {
				showAnimation = true;
			}
			if (source.readLine().charAt(0) == '0'){
				interestingOnly = false;
			}
			else {
				interestingOnly = true;
			}
			if (source.readLine().charAt(0) == '0'){
				showOrderCodes = false;
			}
			else {
				showOrderCodes = true;
			}
			if (source.readLine().charAt(0) == '0'){
				showCityPoints = false;
			}
			else {
				showCityPoints = true;
			}
			if (source.readLine().charAt(0) == '0'){
				showCityNames = false;
			}
			else {
				showCityNames = true;
			}
			if (source.readLine().charAt(0) == '0'){
				alwaysAlert = false;
			}
			else {
				alwaysAlert = true;
			}
			if (source.readLine().charAt(0) == '0'){
				playMusic = false;
			}
			else {
				playMusic = true;
			}
			if (source.readLine().charAt(0) == '0'){
				playSound = false;
			}
			else {
				playSound = true;
			}
			// The ninth line must hold only an integer, such as "5"; trailing text such as
			// "5\tAuto" makes parseInt throw.
			autoSave = Integer.parseInt(source.readLine());
			// readLine returns null once the file has ended, so these two fields can be left null.
			lastIP = source.readLine();
			lastName = source.readLine();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Error loading preferences: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// A failure while closing is not caught, so it leaves the method as an IOException.
			source.close();
		}
		
	}
	
	/**
	 * Replaces the whole file, and reports any failure in a dialog instead of throwing it.
	 */
	public static void saveSettings(){
		// Output file stream, closed however the writing ends
		try (FileWriter fstream = new FileWriter(System.getProperty("user.dir") + "/data/prefs.txt")) {
	
			// Get BufferedWriter
			BufferedWriter out = new BufferedWriter(fstream);
			
			// Write lines
			if (showAnimation){
				// Only the first character is read back; the tab and the label just make the file
				// readable.
				out.write("1\tShow Animation");
			}
			else {
				out.write("0\tShow Animation");
			}
			out.newLine();
			if (interestingOnly){
				out.write("1\tInteresting Only");
			}
			else {
				out.write("0\tInteresting Only");
			}
			out.newLine();
			if (showOrderCodes){
				out.write("1\tShow Order Codes");
			}
			else {
				out.write("0\tShow Order Codes");
			}
			out.newLine();
			if (showCityPoints){
				out.write("1\tShow City Destinations");
			}
			else {
				out.write("0\tShow City Destinations");
			}
			out.newLine();
			if (showCityNames){
				out.write("1\tShow City Names");
			}
			else {
				out.write("0\tShow City Names");
			}
			out.newLine();
			if (alwaysAlert){
				out.write("1\tAlways Show Offscreen Waiting Units");
			}
			else {
				out.write("0\tAlways Show Offscreen Waiting Units");
			}
			out.newLine();
			if (playMusic){
				out.write("1\tPlay Music");
			}
			else {
				out.write("0\tPlay Music");
			}
			out.newLine();
			if (playSound){
				out.write("1\tPlay Sounds");
			}
			else {
				out.write("0\tPlay Sounds");
			}
			out.newLine();
			out.write(Integer.toString(autoSave));
			out.newLine();
			// A file that lacked these lines left them null; they are written as empty lines.
			out.write(lastIP == null ? "" : lastIP);
			out.newLine();
			out.write(lastName == null ? "" : lastName);
			// The try closes only fstream, so this close is what flushes out's buffered lines into
			// the file.
			out.close();
			
		} catch (Exception e) {//Catch exception if any
			System.err.println("Error: " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Error saving preferences: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
