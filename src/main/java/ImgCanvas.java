/*
 * Paints a status canvas that alternates between yellow and cyan while server replies keep
 * arriving, and turns black once they stop. A thread started by turnOn copies the applet's flags
 * and last-poll time, repaints, then sleeps m_sleep ms in a loop.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

public class ImgCanvas
  extends Canvas implements Runnable {

  private int m_sleep = 5000;

  protected EsfWebUpdateApplet m_Applet = null;

  // Background Image Thread
  private volatile Thread m_Thread      = null;

  private boolean    m_flagPolling = false;
  private boolean    m_flagAlarm   = false;
  private boolean    m_flagUpdate  = false;

  final int POLL_NONE = 0;
  final int POLL_0    = 1;
  final int POLL_1    = 2;
  private int        m_poll = POLL_NONE;
  
  private Color      m_Color1;
  private Color      m_Color2;
  private Color      m_bkColor;


  public ImgCanvas(EsfWebUpdateApplet applet) {
    m_Applet = applet;
    m_Color1 = new Color(0,255,0);
    m_Color2 = new Color(0,255,255);
    m_bkColor = m_Color1;
    // Overrides the 5000 ms default with the applet's 500 ms screen period.
    m_sleep = m_Applet.m_screenPeriod;
  }

  //Start the ImgCanvas
  public void turnOn() {
    if (m_Thread == null) {
      // Thread starten
      m_Thread = new Thread(this);
      m_Thread.start();
    }
  }
  //Stop the ImgCanvas
  public void turnOff() {
    // The thread is not interrupted, so it ends only after its current sleep, when the loop check
    // fails.
    m_Thread = null;
  }

  public void paint(Graphics g) {
    // Routing paint through update fills the whole clip area without a separate background clear.
    update(g);
  }

  public void update(Graphics g) {
    Rectangle rect = g.getClipBounds();
    if (!m_flagPolling) {
      m_poll = POLL_NONE;
      g.setColor(new Color(0,0,0));        
      g.fillRect(rect.x,rect.y,rect.width, rect.height);
    }
    else { 
      // Each repaint flips the colour while polling: NONE or 0 gives yellow and sets 1, then 1
      // gives cyan and sets 0.
      if (m_poll != POLL_1) {          
        g.setColor(new Color(255,255,0));
        g.fillRect(rect.x,rect.y,rect.width, rect.height);
        m_poll = POLL_1;
      }
      else {
        g.setColor(new Color(0,255,255));
        g.fillRect(rect.x,rect.y,rect.width, rect.height);
        m_poll = POLL_0;
      }
    }
  }

  // Background Thread -------------------------------
  public void run()
  {
    Thread me = Thread.currentThread();
    
    while (m_Thread == me)
    {
      getPollResults();
      repaint();
      try  { Thread.sleep (m_sleep); }
      catch(InterruptedException e)
      { System.err.println ("Error: " + e); }
    }
  }
  
  void getPollResults() {
    m_flagUpdate = m_Applet.getFlagUpdate();
    m_flagAlarm  = m_Applet.getFlagAlarm();
    Date lastPoll   = m_Applet.getLastPoll();
    // A reply counts as current for twice the poll period, so with a last poll at t and a 5000 ms
    // period, polling holds until t+10000 ms.
    Date nextPoll = new Date(lastPoll.getTime() + (m_Applet.getPollPeriod()*2));
    Date now = new Date();
    // A time exactly equal to nextPoll still counts as polling.
    m_flagPolling = (!now.after(nextPoll));
  }
  
  
}
