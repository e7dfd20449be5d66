package i2m;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Launcher application. getClasspath() builds a classpath from the current
 * directory adding to the base folder every folder (one level only) and then
 * every library (.jar file) in any of those folders. start() builds the java
 * command, executes the chosen application in a new process, and checks its
 * stderr output for a line starting with "Exception" for the duration of
 * LAUNCH_TIMEOUT ms to assess the success of the launch. The returned value
 * is true if no exception was found.
 * In its main() method it sets debug, log file and timeout parameters, and
 * then starts the application.
 */
public class Launcher {
	public static boolean DEBUG = false;
	public static long LAUNCH_TIMEOUT = 5000;
	public static String LOGFILENAME = "launcher.log";
	
	private static String EXCEPTION = null;
	private static FileWriter LOGFILE = null;

	public static final String DEFAULT_CLASSPATH = ".";
	public static final String LIB_SUFFIX = ".jar";
	public static final String EXCEPTION_STR = "Exception";
	public static final String HIDDEN_PREFIX = ".";
	public static final long ONE_KB = 1024L;
	public static final long ONE_MB = 1048576L;
	public static final long ONE_GB = 1073741824L;
	public static final long ONE_TB = 1099511627776L;
	
	/**
	 * Launcher main method to test the start of a java application:
	 * enables debug, sets the log file and timeout and starts i2m.MainFrame,
	 * passing on all the given arguments.
	 */
	public static void main(String[] args) {
		DEBUG = true;
		LAUNCH_TIMEOUT = 3000;
		LOGFILENAME = "launch_test.log";
		boolean r = start("MainFrame", "i2m.MainFrame", getClasspath(), 1400, 128, args);
		if (!r)
			System.err.println("Application launch error: "+getException());
		else System.err.println("Application successfully started");
	}
	
	/**
	 * Given a number of bytes returns its human-readable representation
	 */
	public static String getHRBytes(long bytes){
		// Integer division picks the largest unit that fits and truncates, so 1536 gives "1KB" and
		// 1023 gives "1023B".
		if(bytes/ONE_KB < 1)
			return bytes + "B";
		else if(bytes/ONE_MB< 1)
			return bytes/ONE_KB + "KB";
		else if(bytes/ONE_GB< 1)
			return bytes/ONE_MB+ "MB";
		else if(bytes/ONE_TB< 1)
			return bytes/ONE_GB+ "GB";
		else
			return bytes/ONE_TB+ "TB";
	}
	
	public static boolean isMacintosh() {
		// Matching is on the lowercased os.name; a missing property falls back to "none", which
		// never matches.
		String os = System.getProperty("os.name", "none").toLowerCase();
		if (os.indexOf("mac") != -1) return true;
		return false;
	}
	
	/**
	 * Retuns the exception from the last run application
	 */
	public static String getException() {
		return EXCEPTION;
	}
	
	/**
	 * Starts a Java application from the main class and parameters passed
	 * 	mainclass: main class name
	 * 	args: application parameters 
	 * Retuns true if successful
	 * @param mainclass
	 * @param args
	 * @return
	 */
	public static boolean start(String mainclass, String... args) {
		return start(mainclass, mainclass, getClasspath(), 0, 0, args);
	}
	public static boolean start(String mainclass, String classpath, String... args) {
		return start(mainclass, mainclass, classpath, 0, 0, args);
	}
	public static boolean start(String mainclass, String classpath, long maxmem, String... args) {
		return start(mainclass, mainclass, classpath, maxmem, 0, args);
	}
	/**
	 * Memory sizes are in megabytes and a value of zero or less leaves that -X option out; appname
	 * is only used for the macOS dock name.
	 */
	public static boolean start(String appname, String mainclass, String classpath, long maxmem, long minmem, String... args) {
		ArrayList<String> execargs = new ArrayList<String>();
		execargs.add("java");
		if (maxmem>0) execargs.add("-Xmx"+maxmem+"M");
		if (minmem>0) execargs.add("-Xms"+minmem+"M");
		execargs.add("-Dsun.java2d.d3d=false");
		execargs.add("-classpath");
		execargs.add(classpath);
		if (isMacintosh()) execargs.add("-Xdock:name="+appname);
		execargs.add(mainclass);
		for (String arg : args) execargs.add(arg);
		log(execargs.toArray());
		try {
			Process process = Runtime.getRuntime().exec(execargs.toArray(new String[] {}), null, null);
			if (process == null) return false;
			drain(process.getInputStream());
			// The result is stored in a static field, so getException() reports only the most
			// recent launch and concurrent launches overwrite each other.
			EXCEPTION = checkLaunch(process);
			drain(process.getErrorStream());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (EXCEPTION==null) return true; else return false;
	}
	
	/**
	 * Retuns a classpath from the current location adding to the base folder every
	 * folder (one level only) and then every library (.jar file) in any folder.
	 * @return
	 */
	protected static String getClasspath() {
		StringBuffer classpath = new StringBuffer(DEFAULT_CLASSPATH);
		// Prints the base classpath to stderr on every call, independently of DEBUG.
		System.err.println("errore="+classpath);
		// Jars in the current directory come right after "." and before any subfolder, so they win
		// over same-named classes found later.
		for (String j : getJars(DEFAULT_CLASSPATH)) {
			classpath.append(File.pathSeparatorChar);
			classpath.append(j);
		}
		for (String d : getFolders()) {
			classpath.append(File.pathSeparatorChar);
			classpath.append(d);
			for (String j : getJars(d)) {
				classpath.append(File.pathSeparatorChar);
				classpath.append(j);
			}
		}
		return classpath.toString();
	}

	/**
	 * Retuns an array of folders in the current directory exluding hidden ones
	 * @return
	 */
	protected static String[] getFolders() {
		ArrayList<String> fs = new ArrayList<String>();
		final File currDir = new File(DEFAULT_CLASSPATH);
		// listFiles() returns null if the directory cannot be read, which makes this loop throw.
		for (final File f : currDir.listFiles()) 
			if (f.isDirectory() && !f.getName().startsWith(HIDDEN_PREFIX)) 
				fs.add(f.getPath());
		return fs.toArray(new String[] {});
	}

	/**
	 * Retuns an array of library files in a directory
	 * @param path
	 * @return
	 */
	protected static String[] getJars(String path) {
		ArrayList<String> js = new ArrayList<String>();
		final File currDir = new File(path);
		// Only the file name suffix is checked, so a directory whose name ends in ".jar" is also
		// added.
		for (final File f : currDir.listFiles()) 
			if (f.getName().endsWith(LIB_SUFFIX)) js.add(f.getPath());
		return js.toArray(new String[] {});
	}
    
	private static void log(Object... args) {
		try {
			// The log file is opened once, on the first call, and truncated; changing LOGFILENAME
			// afterwards has no effect. A null LOGFILENAME disables file logging.
			if (LOGFILE==null && LOGFILENAME!=null) {
				LOGFILE = new FileWriter(LOGFILENAME);
				LOGFILE.write("# Launcher log "+new Date()+"\n");
			}
			for (Object item : args) {
				if (LOGFILE!=null) LOGFILE.write(item+" ");
				if (DEBUG) System.err.print(item+" ");
			}
			if (LOGFILE!=null) LOGFILE.write("\n");
			if (LOGFILE!=null) LOGFILE.flush();
			if (DEBUG) System.err.println();
		}catch (IOException e) {
			e.printStackTrace();
		}		
		
	}

	private static void drain(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try { while (in.read(buf) != -1) ; }
				catch (IOException e) { }
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static String checkLaunch(Process process) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		String exception = null;
		String line = "";
		long st = System.currentTimeMillis();
	    // Reads stderr only while the timeout runs and never waits for the process to end, so a
	    // failure after LAUNCH_TIMEOUT counts as success.
	    while (((System.currentTimeMillis() - st) < LAUNCH_TIMEOUT)) {
			// ready() avoids blocking on readLine() so the timeout is still checked; while idle
			// the loop polls every 100 ms.
			if (br.ready()) {
				line = br.readLine();
				log(line);
				// The first line starting with "Exception" is kept; a second such line ends the
				// scan early. A line like "java.lang.Exception" does not match.
				if (line.startsWith(EXCEPTION_STR))
					if (exception==null) 
						exception = line; else break;
			} else {
				try { Thread.sleep(100); }
				catch (InterruptedException ie) { ie.printStackTrace(); }
			}
	    }
	    return exception;
	}
}
