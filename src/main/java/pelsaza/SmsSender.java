package pelsaza;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender extends Thread {
	String message;
	String address;
	
	public SmsSender(String address, String message) {
	    this.address = address;
		this.message = message;
	}
	
	public void run() {
		MessageConnection conn = null;
		StringBuffer buf = new StringBuffer();
		buf.append("sms://").append(address);
		String addrNum = buf.toString();
		
		// An empty message returns before any connection is opened, so nothing is sent.
		if (message.length() == 0) return;
		
		try {
			conn = (MessageConnection) Connector.open(addrNum);
			
			TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(message);
			conn.send(msg);
		} catch (Exception e) {
		} finally {
			// The connection is released whether or not the message went out.
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
			}
		}
	}
}
