import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main window shown after login, with the user title, the channel tree and the media and logout
 * buttons. Every server request here runs on the Swing event thread and blocks it until the reply
 * arrives.
 */
public class JClientWindow extends JFrame implements TreeSelectionListener {
    //
    // components
    //
    private JTitle userTitle; // displays current user or state
    private JTree channelList;
    private JButton logout, showMedia, closeMedia;
    private ObjectInputStream inpStream = null;
    private Client client;
    private String id; // selected channel properties
    private String desc;
    private JLabel ldesc = new JLabel();
    boolean setUpCompleted = false;

    StreamPlayer player;

    //
    // This is a constructor for this class
    //
    JClientWindow(Client _client) {
        super("BUET Video Network"); // create the main window

        client = _client;

        // set up the panel that shows @username
        userTitle = new JTitle(client.getUser()); // set up panels title

        // set up a container and add children
        Container cpane = getContentPane(); // get content pane

        // set up the layout of this window
        BorderLayout master = new BorderLayout(0, 0);
        cpane.setLayout(master);
        cpane.setBackground(Color.WHITE);
        cpane.add(userTitle, BorderLayout.NORTH); // add title
        // This asks the server for the listing before the window is shown and waits until the
        // whole list has been read.
        FillChannelList(); // add channel/shows

        setUpCompleted = true;

        // terminate the programm
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // This ends the JVM directly; no /logout is sent.
                System.exit(0);
            }
        });
        
       //All the buttons
        showMedia = new JButton("Show Media");
        closeMedia = new JButton("Close Media");
        logout = new JButton("Log Out"); // set up buttons
        JPanel bpan = new JPanel(); // and its panel
        showMedia.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				startMedia();				
			}
		});
        closeMedia.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				closeMedia();				
			}
		});
        bpan.setLayout(new GridLayout(1, 3));
        bpan.add(showMedia);
        bpan.add(closeMedia);
        bpan.add(logout);
        logout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doLogout();
            }
        });
        cpane.add(bpan, BorderLayout.SOUTH);

        // sets the new frame size
        this.setSize(300, 600);

        // centers the frame on the center of the screen
        Toolkit systToolK = this.getToolkit();
        Dimension wndsize = systToolK.getScreenSize();
        // Centering example: on a 1920x1080 screen with the 300x600 window, x = 810 and y = 240.
        int x = (int) (wndsize.getWidth() - getWidth()) / 2;
        int y = (int) (wndsize.getHeight() - getHeight()) / 2;
        this.setLocation(x, y);

        //finally show the window
        this.setVisible(true);
    }
    //Methods

    private void doLogout() {
        closeMedia();
        client.sendData(new ChannelInfo("/logout", ""));
        // The server's reply to /logout is shown as it is and the connection is closed. This
        // window is then hidden and a new VideoClient opens a fresh login window.
        JOptionPane.showMessageDialog(this, client.getData());
        client.disconnect();
        setVisible(false);
        new VideoClient();
    }

    private void startMedia() {
        // Any running stream is stopped first, so at most one StreamPlayer is active.
        closeMedia();
        // id is null before any selection and "NONE" while a category node is selected.
        if (id != null && !id.equals("NONE")) {
            player = new StreamPlayer();
            client.sendData(new ChannelInfo("/media", id));
            String recv = client.getData();
            // The reply is a status token starting with '+' followed by one port per track. For
            // example, "+ 5000 5002" gives ports {5000, 5002} and i = 2.
            if (recv.isEmpty() || recv.charAt(0) != '+') {
                player = null; // nothing was opened, so there is nothing to close
                return;
            }
            StringTokenizer st = new StringTokenizer(recv);
            System.out.println(recv);
            // Room for ten ports only; more tokens than that overflow the array.
            String ports[] = new String[10];
            st.nextToken();// skip status code
            int i = 0;
            while (st.hasMoreTokens()) {
                ports[i++] = st.nextToken();
            }
            // Media comes from the same host as the control connection, and only the first i
            // entries of ports are used.
            player.OpenRTP(client.getIP(), ports, i);
        }
    }

    private void closeMedia() {
        if (player != null) {
            // /stop goes out before the local session closes. Its reply is then read so it is not
            // taken as the answer to the next command.
            client.sendData(new ChannelInfo("/stop", ""));
            player.CloseRTP();
            client.getData(); // read the server reply
            player = null;
        }
    }

    // This function makes channel/show list
    private void FillChannelList() {
        DefaultMutableTreeNode ppNode = null; // parent node
        DefaultMutableTreeNode chNode = null; // and the leaf node

        String oldType, newType; // types of show

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Shows");
        oldType = newType = "";

        //get all the shows from the server and place them in tree
        client.sendData(new ChannelInfo("/list", ""));
        String recv;
        try {
            // Each show arrives as three strings, type then id then desc, until "/###" or a
            // failed read (an empty string, as when the connection drops). Adjacent
            // shows with the same type share one category node, so a type that reappears later
            // gets a second node.
            while (true) {
                recv = client.getData();// new String[3] === type, desc, id
                if (recv.isEmpty() || recv.equals("/###"))
                    break;
                // get the type
                newType = recv;

                //if not the same as old type add the root node for it
                if (!newType.equals(oldType)) {
                    ppNode = new DefaultMutableTreeNode(newType);
                    root.add(ppNode);
                    oldType = newType;
                }

                //Insert the node for the show
                String id = client.getData();
                String desc = client.getData();
                // desc becomes the tree label; id is the key later sent with /media.
                chNode = new DefaultMutableTreeNode(new ChannelInfo(desc, id));
                ppNode.add(chNode);
            }
        } catch (Exception e) {
		}
        // The tree is built from whatever nodes arrived, even if the listing stopped early.
        channelList = new JTree(root);
        channelList.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        channelList.addTreeSelectionListener(this);
        JScrollPane jsp = new JScrollPane(channelList);
        getContentPane().add(jsp, BorderLayout.CENTER);
    }

    /** Required by TreeSelectionListener interface. */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) channelList
                .getLastSelectedPathComponent();

        if (node == null)
            return;

        Object nodeInfo = node.getUserObject();

        // Only show nodes carry ChannelInfo. Selecting a category, or the root of an empty list,
        // sets "NONE", so Show Media then does nothing.
        if (nodeInfo instanceof ChannelInfo) {
            ChannelInfo b = (ChannelInfo) nodeInfo;
            id = b.identifier;

        } else {
            id = "NONE";
        }

        ldesc.setText(id);
    }
}
