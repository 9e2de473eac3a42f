import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Main window and the single listener for its GL, key, mouse and component events; all state is
 * static, so there is one instance per JVM.
 */
public class BioX extends WindowAdapter
		implements ActionListener, GLEventListener, KeyListener,
		MouseListener, MouseMotionListener, ComponentListener {


	static JFrame frame;
	static Container container;
	static JPanel oglPanel;
	static GLJPanel panel;
	static JPanel ligandPanel = null;
	static ControlPanel controlPanel;

	static FileWriter log;
	static String logFileName = "none";
	static JTextArea logText;
	static JScrollPane scroll;
	static JToolBar bar1;
	static JToolBar bar2;
	static JLabel sizeText, labLabel;
	static String copyright;

    static Cursor transCursor;
    static Cursor rotxyCursor;
    static Cursor zoomCursor;
    static Cursor rotzCursor;
    static Cursor squareCursor;
    static Cursor diamondCursor;

	static float screenWidth;
	static float screenHeight;
	static float halfWidth;

	static int frameWidth = 1200;
	static int frameHeight = 800;
	static int posX = 15;
	static int posY = 30;
	static int oglPanelWidth;
	static int oglPanelHeight;
	static int ligandPanelHeight;

	static float[] gradientColorTop = new float[4];
	static float[] gradientColorBottom = new float[4];

	static String userFilePath;
	static String libDirectory;

	static String bioVersion = " BioX 4.6";

	static boolean initializeFlag = false;
	static int modifier;
	// 1 = Mac OS X, 2 = Linux, 3 = Windows
	static int systemIndicator = 1;
	

	public BioX()
	{

		frame = new JFrame(bioVersion);
		// Outer frame is 15 px wider and 55 px taller than the content area; with the defaults
		// that is 1215 x 855.
		frame.setSize(frameWidth+15 , frameHeight+55);
		// Closing the window does not exit by itself; on Mac OS X the quit handler registered
		// below decides.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setLocation(posX, posY);
		frame.addComponentListener(this);
		userFilePath = System.getProperty("user.dir");
		libDirectory = userFilePath + "/BioXLibrary/";

		GLProfile glp = GLProfile.getDefault();
		GLCapabilities caps = new GLCapabilities(glp);
		panel = new GLJPanel(caps); 
		panel.addGLEventListener(this);
		panel.addKeyListener(this);
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		panel.setFocusable(true);

		container = frame.getContentPane();
		container.setSize(frameWidth, frameHeight);
		// Null layout: each child added below must get explicit bounds from setBounds, or it has
		// zero size.
		container.setLayout(null);

		
		oglPanel = new JPanel();
		oglPanel.setLayout(new BorderLayout());
		oglPanel.setPreferredSize(new Dimension(800, 500));
		oglPanel.setOpaque(false);

		// The right-hand column is 270 px wide; with the defaults this gives 1200-270-24 = 906 by
		// 800-150-15 = 635.
		oglPanelWidth = (int)(frameWidth - 270 - 24);
		oglPanelHeight = (int)(frameHeight - 150 - 15);
		// The screen size keeps the full 635 px height, while the visible GL panel below is 70 px
		// shorter.
		screenWidth = oglPanelWidth;
		halfWidth = screenWidth/2f;
		screenHeight = oglPanelHeight;
		// Starts at y=75, below the toolbars (y 5 and 29, 22 px high) and the labels at y=57; 565
		// px high by default.
		oglPanel.setBounds(8, 75, oglPanelWidth, oglPanelHeight-70);
		oglPanel.add(panel, BorderLayout.CENTER);
		container.add(oglPanel, null);

		logText = new JTextArea();
		logText.setEditable(false);
		logText.setFont(new Font("courier", Font.PLAIN, 11));
		scroll = new JScrollPane(logText);
		scroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// Log area sits 10 px below the GL height: y=645, ending at 795 inside the 800 px content.
		scroll.setBounds(8, 10+oglPanelHeight, oglPanelWidth, 150);
		scroll.addComponentListener(this);
		container.add(scroll, null);

		copyright = " 2014 Sample Labs";
		labLabel = new JLabel();
		labLabel.setFont(new Font("Sans serif", Font.PLAIN, 10));
		labLabel.setForeground(Color.BLUE);
		// Right-aligned over the GL panel: x = 906-280 = 626 by default.
		labLabel.setBounds(oglPanelWidth - 280, 57, 300, 16);
		labLabel.setText(copyright);
		container.add(labLabel, null);

		sizeText = new JLabel();
		sizeText.setFont(new Font("Sans serif", Font.PLAIN, 10));
		sizeText.setBounds(8, 57, 400, 16);
		container.add(sizeText, null);

		controlPanel = new ControlPanel();
		controlPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// Right column starts at x = 16+906 = 922 and ends at 1192.
		controlPanel.setBounds(16+oglPanelWidth, 5, 270, 100);
		controlPanel.addComponentListener(this);
		container.add(controlPanel, null);

		ligandPanel = new JPanel();
		ligandPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// 800-100-15 = 685, so the panel runs from y=110 to 795, level with the log area.
		ligandPanelHeight = frameHeight - 100 - 15;
		ligandPanel.setBounds(16+oglPanelWidth, 110, 270, ligandPanelHeight);
		ligandPanel.addComponentListener(this);
		container.add(ligandPanel, null);

        Properties env = System.getProperties();
		// A name matching none of the tests keeps the previous value, initially 1, so it is
		// treated as Mac OS X.
		String os = env.getProperty("os.name");
		if (os.contains("Mac") && os.contains("X")) systemIndicator = 1;
		else if (os.contains("Linux")) systemIndicator = 2;
		else if (os.contains("Windows")) systemIndicator = 3;
		// shortcut modifier: Meta (Command) on Mac, Ctrl elsewhere
		if (systemIndicator == 1)
		{
			modifier = InputEvent.META_MASK;
		}
		else
		{
			modifier = InputEvent.CTRL_MASK;
		}

	    // Later default-locale formatting uses en_US, so decimals print with a period.
	    Locale.setDefault(new Locale("en", "US"));
 		logText.append(bioVersion + " Sample Labs\n");
 		if (systemIndicator == 1)
 		{
 			logText.append(" Operating system: Mac OS X\n");
 		}
 		else if (systemIndicator == 2)
 		{
 			logText.append(" Operating system: Linux\n");
 		}
 		else if (systemIndicator == 3)
 		{
 			logText.append(" Operating system: Windows\n");
 		}

 		logText.append(" User directory path: " + userFilePath + "\n");

 		if (systemIndicator == 3)
 		{
 	        // Windows uses its own cursor images; hotspots are (10,10) for the move cursors and
 	        // (4,4) for square and diamond.
 	        transCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/translateWCursor.gif").getImage(),
 	        		new Point(10,10), "trans");
 	        rotxyCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateXYWCursor.gif").getImage(),
 	        		new Point(10,10), "rotxy");
 	        rotzCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateZWCursor.gif").getImage(),
 	        		new Point(10,10), "rotz");
 	        zoomCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/zoomWCursor.gif").getImage(),
 	        		new Point(10,10), "zoom");
 	        squareCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/squareWCursor.gif").getImage(),
 	        		new Point(4,4), "square");
 	        diamondCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/diamondWCursor.gif").getImage(),
 	        		new Point(4,4), "diamond");
 			
 		}
 		else
 		{
 	        transCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/translateCursor.gif").getImage(),
 	        		new Point(10,10), "trans");
 	        rotxyCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateXYCursor.gif").getImage(),
 	        		new Point(10,10), "rotxy");
 	        rotzCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/rotateZCursor.gif").getImage(),
 	        		new Point(10,10), "rotz");
 	        zoomCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/zoomCursor.gif").getImage(),
 	        		new Point(10,10), "zoom");
 	        squareCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/squareCursor.gif").getImage(),
 	        		new Point(4,4), "square");
 	        diamondCursor = frame.getToolkit().createCustomCursor(
 	        		new ImageIcon(libDirectory + "Cursors/diamondCursor.gif").getImage(),
 	        		new Point(4,4), "diamond");
 		}

		// Only alpha is set to opaque here; the RGB parts stay 0.
		gradientColorTop[3] = 1.0f;
		gradientColorBottom[3] = 1.0f;

        // bar1 and bar2 are used right after, so these calls must have created them.
        initMenus();
        initToolbar();
		bar1.setBounds(8, 5, oglPanelWidth, 22);
		container.add(bar1, null);
		bar2.setBounds(8, 29, oglPanelWidth, 22);
		container.add(bar2, null);

		initializeFlag = false;
		registerForMacOSXEvents();
        prepareProgram();
		// Shown last, after every component is added and the program prepared.
		frame.setVisible(true);
	}

	public void registerForMacOSXEvents()
    {
        if (systemIndicator == 1) 
        {
            try 
            {
                // quit is found by name with no parameters, so renaming it or adding parameters
                // ends the program here.
                OSXAdapter.setQuitHandler(this, this.getClass().getDeclaredMethod("quit",(Class[]) null));
            }
            catch (Exception ex) 
            {
        		JOptionPane.showMessageDialog(null, "Error while loading OSXAdapter: ", "Error", JOptionPane.ERROR_MESSAGE);
        		ex.printStackTrace();
                System.exit(0); // Close the application
            }
        }
    }

    /**
     * Saves preferences and closes the log before asking; returns true only for Yes.
     */
    public boolean quit() 
    {
    	savePreferences();
    	if (log !=null)
		{
		    try
			{
				log.flush();
				log.close();
				// With no log name set, the file written under "none" is removed.
				if (logFileName.equals("none"))
				{
				    File f = new File(logFileName);
				    f.delete();
				}
			}
		    catch(IOException e)
			{
		    	JOptionPane.showMessageDialog(null, "Could not close log file", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	    int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to quit ?", "Quit ?", JOptionPane.YES_NO_OPTION);
	    // 1 is No and 0 is Yes; closing the dialog gives -1 and also returns false.
	    if (option == 1)
		{
		    try
			{
			    // A failure is ignored and log keeps the closed writer.
			    log = new FileWriter(logFileName);
			}
		    catch (IOException ioa) {}
		    return(false);
		}
	    else if (option == 0) return(true);
		else return(false);
    }


	/**
	 * log must have been opened first; each failed write shows a modal error dialog.
	 */
	public static void wlog(String s)
	{
		// Text is buffered until flush or close in quit.
		try{log.write(s);}
	    catch(IOException e)
		{JOptionPane.showMessageDialog(null, "Error while writing log file", "Error", JOptionPane.ERROR_MESSAGE);}
	}

}
