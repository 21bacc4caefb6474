/*
 * Builds the login form and turns what the user types into an authenticated Client. The Sign in
 * handler copies user, host and port into static fields, points the Client at that host and port,
 * and calls Connect, which runs the user and password handshake. On success the window hides and
 * hands the Client to the owning VideoClient, which opens the channel window. On failure the
 * window stays open for another try. Cancel and closing the window both end the process.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Initial login window for taking user name, password, host and port
 */
public class LogInWindow extends JFrame {
	JTextField user;
    JTextField host;
    JTextField port;
    JPasswordField pass;    
    JButton submit;
    JButton cancel;

    Client server;
    VideoClient parent;
    
    JLabel statusLabel = new JLabel();
    
    //saved for later
    static String _uname = "";
    /**
     * These are static, so a later login window in the same run, as after logout, opens filled
     * with the last values entered; the password is never kept.
     */
    static String _ip = "192.168.";
    static String _port = "12345";
    //
    // Constructor, must associate the Video Client
    // 
    LogInWindow(VideoClient p){
        super("LAN TV Login");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        parent = p;
        // The host is empty here; Sign in sets host and port before every Connect, so retries
        // reuse this Client.
        server = new Client("");
            //
            // set up the main pane
            //
            Container content = getContentPane();
            content.setLayout(new BorderLayout());
	    
            content.add(new JLabel(new ImageIcon("connection.png")), BorderLayout.NORTH);
	    
            //
            // create a main panel
            //
            JPanel mpan = new JPanel();
            // Nine components fill a 5 by 2 grid, so the status label sits alone in the last row.
            mpan.setLayout(new GridLayout(5, 2));
            user = new JTextField(_uname);
            pass = new JPasswordField();
            host = new JTextField(_ip);
            port = new JTextField(_port);
            statusLabel.setText("Press Sign In to Connect to Video Server");
            mpan.add(new JLabel("User name"));
            mpan.add(user);
            mpan.add(new JLabel("Password"));
            mpan.add(pass);
            mpan.add(new JLabel("Host"));
            mpan.add(host);
            mpan.add(new JLabel("Port"));
            mpan.add(port);
            mpan.add(statusLabel);
	    
            content.add(mpan, BorderLayout.CENTER);
	    
            //
            // create the button pannel
            //
            JPanel bpan = new JPanel();
		    
            submit = new JButton("Sign in");
            submit.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent e) {
            		// Saved before connecting, so even a failed attempt's values are remembered.
            		_uname = user.getText(); _ip = host.getText(); _port = port.getText();
            		server.setHost(_ip);
            		server.setPort(_port);
            		statusLabel.setText("Attempting Connection...");
            		// Connect returns true only if the socket opened and the server's reply to the
            		// password starts with '+'.
            		if(server.Connect(user.getText(),new String(pass.getPassword()))){
            			JOptionPane.showMessageDialog(LogInWindow.this, "Connected");
            			statusLabel.setText("Authorized");
            			// The window is hidden, not disposed, before processConnection builds the
            			// channel window, which at once requests the show list.
            			setVisible(false);
            			parent.processConnection(server);
            		}
            		else{
            			statusLabel.setText("Connectin Failed");
            			JOptionPane.showMessageDialog(LogInWindow.this, "Error signing in.");
            		}
            	}
            });
            cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent e){
            		System.exit(0);
            	}
            });
            bpan.add(submit);    
            bpan.add(cancel);        
            content.add(bpan, BorderLayout.SOUTH);
	    
            //
            // System related settings
            //
            this.setSize(320, 300);

            // centers the frame on the center of the screen
            Toolkit systToolK = this.getToolkit();
            Dimension wndsize = systToolK.getScreenSize();
            // For a 1920 by 1080 screen this gives x = (1920 - 320) / 2 = 800 and y = (1080 - 300)
            // / 2 = 390.
            int x = (int)(wndsize.getWidth() - this.getWidth()) / 2;
            int y = (int)(wndsize.getHeight() - this.getHeight()) / 2;
            this.setLocation(x, y);
            this.setResizable(false);
            this.setVisible(true);

        }


}
