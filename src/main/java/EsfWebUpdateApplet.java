/*
 * Shows a status canvas and runs a background server poller, and reads its settings from applet
 * parameters or, when launched through main, from system properties. init reads the four settings
 * and then builds the ImgCanvas and the ServerPoll, passing itself to both. start turns both on
 * and stop turns them off. The poller writes the update flag, the alarm flag and the last-poll
 * time through the synchronized accessors, and the canvas thread reads them, so those fields are
 * shared between two threads.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class EsfWebUpdateApplet
  extends Applet {
  boolean isStandalone = false;

  // Konfigurationsdaten
  String cfgLastUpdate;
  String cfgSessionID;
  String cfgPageID;
  String cfgBkColor;


  // Screen Objekt
  ImgCanvas   m_Screen;

  // Client-Server
  ServerPoll  m_Poll;
  /**
   * Read once by the ImgCanvas constructor as its repaint interval, so changing it later has no
   * effect on a canvas that already exists.
   */
  int         m_screenPeriod = 500; // ms
  /**
   * Starts at construction time, so the canvas shows polling for up to twice the poll period
   * (10000 ms) before any server reply arrives.
   */
  private Date m_lastPoll = new Date();
  private int  m_pollPeriod = 5000; // ms

  private boolean m_flagUpdate = false;
  private boolean m_flagAlarm  = false;

  //Get a parameter value
  public String getParameter(String key, String def) {
    // Standalone runs take values from system properties, for example -DSessionID=42; otherwise
    // the applet tag is used, and a missing entry yields def.
    return isStandalone ? System.getProperty(key, def) :
        (getParameter(key) != null ? getParameter(key) : def);
  }

  //Get the code base: standalone runs have no browser and read it like a parameter
  public URL getCodeBase() {
    if (!isStandalone)
      return super.getCodeBase();
    try {
      // Without a CodeBase property, standalone runs poll the local host on port 8080.
      return new URL(getParameter("CodeBase", "http://localhost:8080/"));
    }
    catch (MalformedURLException e) {
      // Rethrown unchecked, so a bad CodeBase fails the caller, such as the ServerPoll
      // constructor, instead of returning null.
      throw new IllegalArgumentException("CodeBase: " + e.getMessage());
    }
  }

  //Construct the applet
  public EsfWebUpdateApplet() {
  }

  //Initialize the applet
  public void init() {
    try {
      cfgLastUpdate = getParameter("LastUpdate", "");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      cfgSessionID  = getParameter("SessionID",  "");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      cfgPageID     = getParameter("PageID",     "");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      cfgBkColor    = getParameter("BkColor",    "");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Built after the settings are read, because the ServerPoll constructor puts cfgSessionID and
    // cfgPageID into its request URL.
    m_Screen = new ImgCanvas (this);
    m_Poll   = new ServerPoll(this);
    setLayout(new BorderLayout());
    add("Center", m_Screen);
  }
  //Component initialization
  private void jbInit() throws Exception{
  }

  //Start the applet
  public void start() {
    m_Screen.turnOn();
    m_Poll.turnOn();
  }
  //Stop the applet
  public void stop() {
    m_Poll.turnOff();
    m_Screen.turnOff();
  }
  //Destroy the applet
  public void destroy() {
  }
  //Get Applet information
  public String getAppletInfo() {
    return "Applet-Informationen";
  }
  //Get parameter info
  public String[][] getParameterInfo() {
    String[][] pinfo = {
      {"LastUpdate",  "String",  ""},
      {"SessionID",   "String",  ""},
      {"PageID",      "String",  ""},
      {"BkColor",     "String",  ""},
    };
    return pinfo;
  }

  //Main method
  public static void main(String[] args) {
    final EsfWebUpdateApplet applet = new EsfWebUpdateApplet();
    // Must be set before init, since getParameter and getCodeBase only switch to system properties
    // once this is true.
    applet.isStandalone = true;
    final Frame frame = new Frame("EsfWebUpdateApplet");
    frame.add(applet, BorderLayout.CENTER);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        System.exit(0);
      }
    });
    applet.init();
    applet.start();
    frame.setSize(400, 320);
    frame.setVisible(true);
  }

  public synchronized boolean getFlagUpdate()
  { return m_flagUpdate; }

  public synchronized void setFlagUpdate(boolean update)
  { m_flagUpdate = update; }

  public synchronized boolean getFlagAlarm()
  { return m_flagAlarm; }

  public synchronized void setFlagAlarm(boolean alarm)
  { m_flagAlarm = alarm; }

  public synchronized int getPollPeriod()
  { return m_pollPeriod; }

  public synchronized Date getLastPoll()
  { return m_lastPoll; }

  /**
   * Called by the poll thread after each complete reply, and the new time is also printed to
   * standard output.
   */
  public synchronized void setLastPoll(Date lastPoll)
  { System.out.println(lastPoll.toString());
    m_lastPoll = lastPoll; }
}
