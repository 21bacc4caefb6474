import javax.swing.JOptionPane;

/**
 * Acts as interface between the GUI client and StreamConfig objects.
 * Just call OpenRTP to open connection and CloseRTP to stop streams.
 */
public class StreamPlayer {
    //
    // encapsulated session manager
    //
    private AVReceive3 player;

    //
    // opens RTP sessions, different port numbers are present as array
    // nTracks specifies number of tracks used.
    //
    boolean OpenRTP(String ip, String ports[], int nTracks) {
        try {
            String session[] = new String[nTracks];
            for(int i=0;i<nTracks;i++){
                // Each session string is ip/port/4, e.g. "host/5000/4" for port 5000.
                session[i] = ip + "/" + ports[i] + "/4";
                System.out.println(session[i]);
            }
            player = new AVReceive3(session);
            // stream to session to ip/port
            if (!player.initialize()) {
                return false;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    "Failed to create RTP session");
            return false;
        }
        return true;
    }

    //
    // close sessions
    //
    void CloseRTP() {
        // This needs an earlier OpenRTP that reached the AVReceive3 constructor; otherwise player
        // is null.
        player.close();
    }
}
