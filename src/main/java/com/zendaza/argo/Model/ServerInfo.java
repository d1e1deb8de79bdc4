package com.zendaza.argo.Model;

import java.util.LinkedList;

import org.webrtc.PeerConnection;

/**
 * Holds connection settings: WebRTC ICE servers, websocket and websocket post URLs, and a list of
 * server details of which only the first is handed out.
 */
public class ServerInfo
{
	private LinkedList<PeerConnection.IceServer> iceServers;
	private String wsUrl;
	private String wsPostUrl;
	private LinkedList<ServerDetail> vfServers = new LinkedList<>();

	public class ServerDetail
	{
		public int priority;
		public String serverId;
		public String serverUrl;
	}

	/**
	 * Returns true at the first ICE server whose uri contains "argo@"; a null or empty list, or no
	 * match, gives false.
	 */
	public boolean checkOldFormatUri()
	{
		boolean result = false;

		if(iceServers != null && iceServers.size() > 0)
		{
			for(PeerConnection.IceServer
					ice : iceServers)
			{
				String uri = ice.uri;

				if(uri != null)
				{
					if(uri.contains("argo@"))
					{
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	public LinkedList<PeerConnection.IceServer> getIceServers()
	{
		return iceServers;
	}

	/**
	 * Returns the head of the list whatever its priority. An empty list gives a new ServerDetail
	 * with priority 0 and null id and URL rather than null. A null list set through setVfServers
	 * makes this throw.
	 */
	public ServerDetail getVfServer()
	{
		if(vfServers.size() > 0)
			return vfServers.get(0);
		else
			return new ServerDetail();
	}

	public String getWsPostUrl()
	{
		return wsPostUrl;
	}

	public String getWsUrl()
	{
		return wsUrl;
	}

	public void setIceServers(LinkedList<PeerConnection.IceServer> iceServers)
	{
		this.iceServers = iceServers;
	}

	public void setVfServers(LinkedList<ServerDetail> vf)
	{
		vfServers = vf;
	}

	public void setWsPostUrl(String wsPostUrl)
	{
		this.wsPostUrl = wsPostUrl;
	}

	public void setWsUrl(String wsUrl)
	{
		this.wsUrl = wsUrl;
	}

	@Override
	public String toString() 
	{
		return "{" +
				"iceServers=" + iceServers +
				", wsUrl='" + wsUrl + '\'' +
				", wsPostUrl='" + wsPostUrl + '\'' +
				'}';
	}
}
