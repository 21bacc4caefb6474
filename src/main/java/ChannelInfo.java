import java.io.Serializable;

/*
 * The ChannelInfo is object class to exchange Messages from the client-server 
 * Tags are for messages. Name/Id member contain extra data if necessary
 */
public class ChannelInfo implements Serializable {
	//
	// member variables
	//
	public String channelName;
	public String identifier;
	
	//
	// Constructor, save messages as name and id
	//
	public ChannelInfo(String chname, String id) {
		channelName = chname;
		identifier = id;
	}
	
	/**
	 * JTree uses this as the node label, so a show appears under its description; a null
	 * channelName would throw here.
	 */
	public String toString() {
		return channelName.toString();
	}
}
