import java.awt.BorderLayout;
import java.awt.Component;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Receives RTP streams and plays them, one RTP session per track.
 * Each session is given as "ip/port/ttl".
 */
public class AVReceive3 implements ReceiveStreamListener, ControllerListener {
    //
    // sessions, their managers and what plays the received streams
    //
    private String sessions[];
    private List<RTPManager> managers = new ArrayList<RTPManager>();
    private List<Player> players = new ArrayList<Player>();
    private List<JFrame> frames = new ArrayList<JFrame>();
    private boolean closed = false;

    AVReceive3(String sessions[]) {
        this.sessions = sessions;
    }

    //
    // opens an RTP session for each session string, false if one fails
    //
    boolean initialize() {
        try {
            for (int i = 0; i < sessions.length; i++) {
                String part[] = sessions[i].split("/");
                InetAddress target = InetAddress.getByName(part[0]);
                int port = Integer.parseInt(part[1]);
                int ttl = Integer.parseInt(part[2]);
                SessionAddress local, remote;
                if (target.isMulticastAddress()) {
                    // a multicast group is both where we listen and where we send
                    local = new SessionAddress(target, port, ttl);
                    remote = new SessionAddress(target, port, ttl);
                } else {
                    // listen on this machine's address that faces the server
                    DatagramSocket probe = new DatagramSocket();
                    probe.connect(target, port);
                    local = new SessionAddress(probe.getLocalAddress(), port);
                    probe.close();
                    remote = new SessionAddress(target, port);
                }
                RTPManager manager = RTPManager.newInstance();
                managers.add(manager);
                manager.addReceiveStreamListener(this);
                manager.initialize(local);
                manager.addTarget(remote);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //
    // a new stream arrived: play it
    //
    public synchronized void update(ReceiveStreamEvent evt) {
        if (!(evt instanceof NewReceiveStreamEvent) || closed) {
            return;
        }
        try {
            Player p = Manager.createPlayer(evt.getReceiveStream().getDataSource());
            p.addControllerListener(this);
            players.add(p);
            p.realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // a player is realized: show its picture, if any, and start it
    //
    public synchronized void controllerUpdate(ControllerEvent ce) {
        if (!(ce instanceof RealizeCompleteEvent) || closed) {
            return;
        }
        final Player p = (Player) ce.getSourceController();
        final Component visual = p.getVisualComponent();
        if (visual != null) {
            final JFrame frame = new JFrame("Show");
            frames.add(frame);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.getContentPane().add(visual, BorderLayout.CENTER);
                    frame.pack();
                    frame.setVisible(true);
                }
            });
        }
        p.start();
    }

    //
    // stops all players and closes the sessions, so that the ports are free again
    //
    public synchronized void close() {
        closed = true;
        for (Player p : players) {
            p.stop();
            p.close();
        }
        for (JFrame f : frames) {
            f.dispose();
        }
        for (RTPManager m : managers) {
            m.removeTargets("Closing session");
            m.dispose();
        }
        players.clear();
        frames.clear();
        managers.clear();
    }
}
