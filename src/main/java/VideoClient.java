/**
 * Starts at a login window; after a successful sign-in, processConnection opens the channel window
 * on that Client.
 */
public class VideoClient{
	//Member variables
	Client network;		//network client
	JClientWindow window;
	
	//Constructor
	public VideoClient(){
		new LogInWindow(this);
	}
	
	public void processConnection(Client N){
		this.network = N;
		this.window = new JClientWindow(this.network);
	}

	public static void main(String args[]){
		new VideoClient();
	}
}
