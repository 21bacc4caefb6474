/*
 * Tests drive the client's Swing windows end to end against a VideoServer running in this JVM.
 * Each test signs in through the login window, answers the dialogs that follow, then reads the
 * main window's tree, clicks its buttons or checks the sound files written during playback. Swing
 * work runs on the event thread through invokeAndWait or invokeLater, and waitFor polls until a
 * window, dialog or file reaches the expected state. After each test every window is disposed, so
 * the next test's lookups by title find only its own windows.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the client's windows against the stand-in video server of stubs/, under Xvfb and the
 * stand-in sound card stubs/asound.conf.
 */
public class VideoClientTest {
    /**
     * Port of the server shared by all tests, set once before any test runs; tests that need
     * another catalogue start a second server with serve(data(...)).
     */
    static String port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = serve(new File("stubs"));
    }

    // starts a stand-in server on that data folder and returns its port
    static String serve(File data) throws Exception {
        // Port 0 lets the system pick a free port; the socket is bound before the thread starts,
        // so the returned port already queues connections even before VideoServer.serve reaches
        // accept.
        ServerSocket listener = new ServerSocket(0);
        Thread server = new Thread(() -> {
            try {
                // VideoServer.serve loops on accept and never returns; an exception only ends this
                // thread, silently.
                VideoServer.serve(listener, data);
            } catch (Exception e) {
            }
        });
        // Daemon, so the JVM can exit after the tests even though the listener is never closed.
        server.setDaemon(true);
        server.start();
        return String.valueOf(listener.getLocalPort());
    }

    // a data folder with the users of stubs/ and that catalogue
    static File data(String shows) throws Exception {
        // A fresh temporary folder per call, so a test can rewrite shows.txt without touching the
        // shared server's files.
        File data = Files.createTempDirectory("lan-tv").toFile();
        Files.copy(new File("stubs/users.txt").toPath(), new File(data, "users.txt").toPath());
        // Rows are '|'-separated as VideoServer.rows splits them: type, id, description, then the
        // track files.
        Files.writeString(new File(data, "shows.txt").toPath(), shows);
        return data;
    }

    @After
    public void closeWindows() throws Exception {
        // Runs on the event thread; disposed windows no longer report isShowing, which is what
        // window() and dismiss() test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void signInOpensTheMainWindow() throws Exception {
        signIn("alice", "wonderland", port);
        // Whatever the outcome, the first dialog shows the greeting the server writes as soon as a
        // connection opens.
        assertEquals("Welcome to the LAN TV video server", dismiss());
        assertEquals("Connected", dismiss());
        // Assumes stubs/users.txt has alice with this password.
        assertTrue(window("BUET Video Network").isShowing());
    }

    @Test
    public void signInIsRefused() throws Exception {
        LogInWindow login = signIn("alice", "wrong", port);
        assertEquals("Welcome to the LAN TV video server", dismiss());
        assertEquals("Error signing in.", dismiss());
        // Compared with the label text exactly as the client sets it.
        assertEquals("Connectin Failed", login.statusLabel.getText());
        String noServer;
        // The socket is bound and freed at once, so nothing listens on that port and the
        // connection should be refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            noServer = String.valueOf(closed.getLocalPort());
        }
        // Neither port reaches a server, so no greeting arrives and the error dialog is the only
        // one.
        for (String badPort : new String[] {"12a45", noServer}) {
            login = signIn("alice", "wonderland", badPort);
            assertEquals("Error signing in.", dismiss());
            assertEquals("Connectin Failed", login.statusLabel.getText());
        }
    }

    @Test
    public void mainWindowShowsTheUserAndTheShowsUnderTheirTypes() throws Exception {
        JClientWindow main = mainWindow("alice", "wonderland", port);
        // 'a'+'l'+'i'+'c'+'e' = 510, 510 % 13 + 1 = 4
        assertEquals("4.png", ((ImageIcon) find(find(main, JTitle.class, null), JLabel.class, null).getIcon()).getDescription());
        // Types appear in catalogue order, each followed by its shows' ids and the text their
        // nodes display.
        assertEquals("Music: 1=Evening concert 2=Morning raga;News: 3=Headlines at nine;", tree(main));
        // the stand-in drops the connection at a show line without a description
        SwingUtilities.invokeAndWait(main::dispose);
        // The row "News|3" has no description field, so VideoServer's /list fails at show[2] after
        // writing "News" and "3"; the client still lists show 3 with an empty description.
        main = mainWindow("alice", "wonderland", serve(data("Music|1|Evening concert|x.wav\nNews|3\n")));
        assertEquals("Music: 1=Evening concert;News: 3=;", tree(main));
    }

    // the tree as "type: id=description ...;" for each type
    static String tree(JClientWindow main) {
        // The tree is read at depth two only: root, type nodes, then show nodes holding
        // ChannelInfo objects.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(main, JTree.class, null).getModel().getRoot();
        StringBuilder tree = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode type = (DefaultMutableTreeNode) root.getChildAt(i);
            tree.append(type).append(":");
            for (int j = 0; j < type.getChildCount(); j++) {
                ChannelInfo show = (ChannelInfo) ((DefaultMutableTreeNode) type.getChildAt(j)).getUserObject();
                tree.append(" ").append(show.identifier).append("=").append(show);
            }
            tree.append(";");
        }
        return tree.toString();
    }

    @Test
    public void showMediaPlaysEachTrackCloseMediaStopsThemAndShowMediaPlaysAgain() throws Exception {
        JClientWindow main = mainWindow("alice", "wonderland", port);
        // Selects the show node under its type, so Show Media has a show to ask for.
        select(main, "Music", "Evening concert");
        for (int round = 0; round < 2; round++) {
            // Deleted before each round, so sounds() sees only this round's output; a missing file
            // counts as silent.
            File[] tracks = {new File("/tmp/lan-tv-sound.raw"), new File("/tmp/lan-tv-sound.raw.0001")};
            for (File f : tracks) {
                f.delete();
            }
            click(main, "Show Media");
            // A file of only zero bytes does not count, so this waits for real samples on both
            // tracks.
            waitFor(() -> sounds(tracks[0]) && sounds(tracks[1]), "both tracks play");
            click(main, "Close Media");
            waitFor(() -> main.player == null, "the player closed");
            // Sizes are taken after the player closes and again a second later; equal sums mean
            // neither track is still being written.
            long played = tracks[0].length() + tracks[1].length();
            Thread.sleep(1000);
            // The second round checks that Show Media works again after Close Media; VideoServer
            // hands out new ports on each /media.
            assertEquals(played, tracks[0].length() + tracks[1].length());
        }
    }

    @Test
    public void showMediaOnATypeOrARefusedShowLeavesNoPlayer() throws Exception {
        JClientWindow main = mainWindow("alice", "wonderland", port);
        // Only the type node is selected, not a show.
        select(main, "Music");
        click(main, "Show Media");
        // startMedia makes the player just before it sends /media; this runs after the click
        SwingUtilities.invokeAndWait(() -> assertNull(main.player));
        // the server refuses a show that left its catalogue after the listing
        SwingUtilities.invokeAndWait(main::dispose);
        File data = data("Music|1|Evening concert|tone-440.wav\n");
        JClientWindow refused = mainWindow("alice", "wonderland", serve(data));
        select(refused, "Music", "Evening concert");
        // Emptied after the listing, so the server answers /media with "- No show" although the
        // client still lists the show.
        Files.writeString(new File(data, "shows.txt").toPath(), "");
        click(refused, "Show Media");
        SwingUtilities.invokeAndWait(() -> assertNull(refused.player));
    }

    @Test
    public void logOutShowsTheReplyAndAPrefilledLogin() throws Exception {
        JClientWindow main = mainWindow("bob", "builder", port);
        click(main, "Log Out");
        // VideoServer answers /logout with "Goodbye " and the user name.
        assertEquals("Goodbye bob", dismiss());
        LogInWindow login = (LogInWindow) window("LAN TV Login");
        assertFalse(main.isShowing());
        // The login window is expected to keep the previous user, host and port, but not the
        // password.
        assertEquals("bob", login.user.getText());
        assertEquals("127.0.0.1", login.host.getText());
        assertEquals(port, login.port.getText());
    }

    @Test
    public void rtpSessionsFailOnATakenPortAndFreeTheirPortsOnClose() throws Exception {
        String[] ports = {"23010"}; // RTP takes an even port, and the next one for RTCP
        // With port 23010 held on loopback, opening the session on it is expected to fail and
        // return false.
        try (DatagramSocket taken = new DatagramSocket(23010, InetAddress.getLoopbackAddress())) {
            assertFalse(new StreamPlayer().OpenRTP("127.0.0.1", ports, 1));
        }
        StreamPlayer player = new StreamPlayer();
        // The try block has closed the blocking socket, so the same port now opens.
        assertTrue(player.OpenRTP("127.0.0.1", ports, 1));
        player.CloseRTP();
        // JMF's threads let the sockets go shortly after close
        waitFor(() -> {
            try {
                // Binding both the RTP port and the next one proves CloseRTP released both.
                new DatagramSocket(23010, InetAddress.getLoopbackAddress()).close();
                new DatagramSocket(23011, InetAddress.getLoopbackAddress()).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, "the ports are free");
    }

    static boolean sounds(File track) {
        try {
            // readAllBytes throws on a missing file, which falls through to false.
            for (byte b : Files.readAllBytes(track.toPath())) {
                if (b != 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    static LogInWindow signIn(String user, String pass, String port) throws Exception {
        // Constructed on the event thread; the login window is then found by polling for its
        // title.
        SwingUtilities.invokeAndWait(() -> new VideoClient());
        LogInWindow login = (LogInWindow) window("LAN TV Login");
        SwingUtilities.invokeAndWait(() -> {
            login.user.setText(user);
            login.pass.setText(pass);
            login.host.setText("127.0.0.1");
            login.port.setText(port);
        });
        // invokeLater rather than invokeAndWait, so the test thread is not held if the click opens
        // a dialog that waits for an answer; dismiss() answers it from here.
        SwingUtilities.invokeLater(login.submit::doClick);
        return login;
    }

    static JClientWindow mainWindow(String user, String pass, String port) throws Exception {
        signIn(user, pass, port);
        // Two dialogs follow a successful sign-in: the server greeting, then "Connected".
        dismiss();
        dismiss();
        return (JClientWindow) window("BUET Video Network");
    }

    static void select(JClientWindow main, String... path) throws Exception {
        JTree tree = find(main, JTree.class, null);
        SwingUtilities.invokeAndWait(() -> {
            // One slot more than the path, for the root at index zero.
            Object[] nodes = new Object[path.length + 1];
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
            nodes[0] = node;
            for (int i = 0; i < path.length; i++) {
                for (int j = 0; j < node.getChildCount(); j++) {
                    // Matched by displayed text: a type's name or a show's description.
                    if (node.getChildAt(j).toString().equals(path[i])) {
                        nodes[i + 1] = node = (DefaultMutableTreeNode) node.getChildAt(j);
                        break;
                    }
                }
            }
            tree.setSelectionPath(new TreePath(nodes));
        });
    }

    static void click(Container window, String text) throws Exception {
        // The button is looked up on the test thread; only its click is queued on the event
        // thread.
        SwingUtilities.invokeLater(find(window, AbstractButton.class, text)::doClick);
    }

    // the showing window of that title
    static Frame window(String title) throws Exception {
        // One-element array, so the lambda can store its result.
        Frame[] found = {null};
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                // Titles must match exactly; if several frames match, the last one in the list
                // wins.
                if (f.isShowing() && f.getTitle().equals(title)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, title);
        return found[0];
    }

    // presses OK on the message dialog that shows, and returns its message
    static String dismiss() throws Exception {
        JOptionPane[] pane = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Takes the first JOptionPane inside any showing dialog.
                    pane[0] = find((JDialog) w, JOptionPane.class, null);
                }
            }
            return pane[0] != null;
        }, "a dialog");
        Window dialog = SwingUtilities.getWindowAncestor(pane[0]);
        // Setting the option pane's value closes a dialog shown by JOptionPane, as pressing OK
        // would.
        SwingUtilities.invokeLater(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        // Waiting for the close keeps the next dismiss() from finding this same dialog again.
        waitFor(() -> !dialog.isShowing(), "the dialog closes");
        // String.valueOf, since a JOptionPane message may be any object.
        return String.valueOf(pane[0].getMessage());
    }

    // the first component of that type, and, where text is not null, the button of that text
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // A text is only compared on AbstractButton instances, so it may only be given with a
            // button type; the search is depth first in component order.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds; the last check gives the failure a
        // message naming what was awaited.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }
}
