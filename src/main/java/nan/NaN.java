package nan;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import nan.view.View;

/**
  * <p>
  * The <b>NaN</b> class launches the NaN - 
  * Never Again Natscape newsgroup reader.
  * It initializes a view, specifies application 
  * information and constructs the needed directory 
  * structure to store settings, logs and the cache of 
  * downloaded newsgroups and messages.
  * </p>
  */
public class NaN
{

  /**
    * The name of the application.
    */
  public static final String APP_NAME            = "NaN - Never Again N@tscape";

  /**
    * The applications version.
    */
  public static final String APP_VERSION         = "v2.8.210";

  /**
    * Statement of NaN's copyright.
    */
  public static final String APP_COPYRIGHT       = "Copyright (C) 2003 Sam Example";

  /**
    * The number of files in the source.
    */
  public static final String FILE_COUNT          = "72";

  /**
    * The number of lines of code that comprise the source.
    */
  public static final String LINE_COUNT          = "14,659";

  /**
    * The base directory where NaN's files and folders will live.
    */
  public static final String BASE_DIRECTORY      = System.getProperty("user.home") + File.separator + ".nan";

  /**
    * The subdirectory where settings will be stored.
    */
  public static final String SETTINGS_DIRECTORY  = "settings";

  /**
    * The subdirectory where log files are stored.
    */
  public static final String LOG_DIRECTORY       = "logs";

  /**
    * The subdirectory where cached newsgroups and messages are stored.
    */
  public static final String CACHE_DIRECTORY     = "cache";

  /**
    * The subdirectory where the licenses live.
    */
  public static final String LICENSE_DIRECTORY   = "license";

  /**
    * The location of the help file.
    */
  public static final String HELP_FILE           = "documentation" + File.separator + "internal.html";

  /**
    * The name of NaN's free license.
    */
  public static final String FREE_LICENSE        = "Free License";

  /**
    * The names of the MindTerm licenses.
    */
  public static final String MINDTERM_SOURCE_LICENSE   = "MindTerm Public Source License";

  /**
   * Menu passes these license names to View.displayLicense to choose which license to show.
   */
  public static final String MINDTERM_END_USER_LICENSE   = "MindTerm End-User License";

  /**
    * The default file name of the free license file.
    */
  public static final String FREE_FILE           = "free.xml";

  /**
    * The default file name of the MindTerm licenses.
    */
  public static final String MINDTERM_SOURCE_FILE   = "mindterm-source.xml";

  public static final String MINDTERM_END_USER_FILE   = "mindterm-end-user.xml";

  /**
    * The default file name for the serialized file that contains 
    * all a users settings, client and preferences. (Excluding 
    * server connection settings.)
    */
  public static final String USER_SETTINGS_FILE  = "user.xml";

  /**
    * The default file name for the serialized file that contains 
    * all server connection settings.
    */
  public static final String SERVER_SETTINGS_FILE = "server.xml";

  /**
    * The default file name for the serialized file that 
    * contains a list of newsgroups locally available on 
    * the news server.
    */
  public static final String AVAILABLE_NEWSGROUPS_FILE  = "available.xml";

  /**
    * The default file name for the serialized file that 
    * contains a list of newsgroups that were subscribed to.
    */
  public static final String SUBSCRIBED_NEWSGROUPS_FILE = "subscribed.xml";

  /**
    * The default name and location of the Zip archive file 
    * used to move settings between machines.
    */
  public static final File ARCHIVE_FILE        = new File(BASE_DIRECTORY, "nan-settings.zip");

  /**
    * The width of the application window.
    */
  public static final int DEFAULT_WIDTH;

  /**
    * The height of the application window.
    */
  public static final int DEFAULT_HEIGHT;

  /*
    * Obtain the screen size and set the 
    * application window size appropriately.
    */
  static
  {
    // Runs once, when the class is initialised, so the window size is fixed before any View
    // exists. Toolkit.getScreenSize throws HeadlessException where no display is available, and
    // class initialisation then fails.
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    // Each side loses 10% of the screen, and the cut is truncated to an int. A 1920 by 1080 screen
    // gives 1920 - 192 = 1728 wide and 1080 - 108 = 972 high. A 1366 wide screen gives 1366 - 136
    // = 1230, since 136.6 truncates to 136.
    DEFAULT_WIDTH = (int)size.getWidth() - (int)(size.getWidth() * 0.1);
    DEFAULT_HEIGHT = (int)size.getHeight() - (int)(size.getHeight() * 0.1);
  }

  /**
    * This is the method that actually constructs and 
    * launches a view for the application.
    */
  private NaN(
    )
  {
    /*
      * Build the directory structure to house the application 
      * settings, log files, cached newsgroups and licenses.
      */
    File directory, subdirectory;
    // The base directory must be created first. File.mkdir makes only the last path element, so
    // the subdirectories below cannot be created without it. The boolean results of mkdir are not
    // checked, so a failed creation is not reported and the later steps still run.
    directory = new File(BASE_DIRECTORY);
    if (!directory.exists())
    {
      directory.mkdir();
    }

    // Each subdirectory is created only when missing, so repeated launches leave existing
    // settings, logs, cache and licenses as they are.
    subdirectory = new File(BASE_DIRECTORY + File.separator + SETTINGS_DIRECTORY);
    if (!subdirectory.exists())
    {
      subdirectory.mkdir();
    }

    subdirectory = new File(BASE_DIRECTORY + File.separator + LOG_DIRECTORY);
    if (!subdirectory.exists())
    {
      subdirectory.mkdir();
    }

    subdirectory = new File(BASE_DIRECTORY + File.separator + CACHE_DIRECTORY);
    if (!subdirectory.exists())
    {
      subdirectory.mkdir();
    }

    subdirectory = new File(BASE_DIRECTORY + File.separator + LICENSE_DIRECTORY);
    if (!subdirectory.exists())
    {
      subdirectory.mkdir();
    }

    // Set the application
    // menubar to float on OS X
    System.setProperty("com.apple.laf.useScreenMenuBar", "true");
    // The screen menu bar property is set just above, so it is already in place when the View and
    // its menus are created.
    View view = new View(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    view.setVisible(true);
  }

  /**
    * Used to get the key components of NaN.
    *
    * @return Application name and version and copyright
    */
  public String toString(
    )
  {
    // Two lines, such as "NaN - Never Again N@tscape v2.8.210" followed by APP_COPYRIGHT.
    return APP_NAME + " " + APP_VERSION + "\n" + 
           APP_COPYRIGHT;
  }

  /**
    * Calling this launches NaN.
    */
  public static void main(
    String[] args
    )
  {
    // The instance is not kept. Its constructor builds the directories and shows the View, and the
    // open window keeps the program running.
    new NaN();
  }

}
