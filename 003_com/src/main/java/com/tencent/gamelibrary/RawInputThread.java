/*
 * Runs a background loop that keeps a single connection open to a peer and exchanges
 * length-prefixed string messages over it. The constructor reads system properties to pick one of
 * three transports: a file opened by path, a TCP client, or a TCP server on the given port. run
 * connects, sends a greeting, and then calls recvData until the link fails, after which it
 * reconnects; set_stopping ends the loop. Connected and touchFlag are static, so every instance
 * shares them.
 */
package com.tencent.gamelibrary;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RawInputThread extends Thread
{
	static final String TAG = StringDecryptor.decrypt("");
	/**
	 * Becomes true once the greeting is sent and false when that session ends.
	 */
	public static boolean Connected = false;
	/**
	 * Set when an incoming message's first token matches a constant; nothing here ever clears it.
	 */
	public static boolean touchFlag = false;

	protected String  m_host_ip;
	protected int     m_port;
	protected String  m_tag;
	protected boolean m_use_pipe = false;
	protected boolean m_run_as_server = false;
	protected ServerSocket  m_server_socket;
	protected RandomAccessFile 	   m_pipe;
	protected Socket        m_socket;
	protected byte[]        m_buffer;
	protected int           m_size;
	protected boolean       m_stopping;
	public    String		performanceMsg = null;

	public RawInputThread(String tag, int port)
	{
		Log.d(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
		m_tag  = tag;

		m_host_ip  = getProperty(StringDecryptor.decrypt(""));
		// If the host property equals a constant the file transport is used, and the port and
		// server settings are left unset.
		m_use_pipe = m_host_ip.equals(StringDecryptor.decrypt(""));
		m_pipe 	   = null;

		if(!m_use_pipe)
		{
			m_run_as_server = (m_host_ip.length() == 0); //is empty?

			// An empty or non-numeric port property makes parseInt throw, so the constructor
			// fails.
			if(!m_run_as_server)
				m_port      = Integer.parseInt(getProperty(StringDecryptor.decrypt("")));
			else
				m_port      = port;

			Log.d(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") +
				m_host_ip + StringDecryptor.decrypt("") + m_port + StringDecryptor.decrypt("") + m_run_as_server);
		}


		m_server_socket = null; //is created in run method
		m_socket        = null;
		// 20 KB limits one message to 20476 bytes of body after its 4-byte prefix; m_size counts
		// the valid bytes held.
		m_buffer        = new byte[20*1024];
		m_size          = 0;
		m_stopping      = false;
	}

	/**
	 * Closing the server socket and the connection unblocks a pending accept or read, so the run
	 * loop can see the new flag.
	 */
	public void set_stopping(boolean flag)
	{
		if(m_server_socket != null)
		{
			try { m_server_socket.close(); } catch(Exception ex) {}
			m_server_socket=null;
		}

		Close();
		m_stopping      = flag;
	}

	/**
	 * Send a length-prefixed message.
	 */
	public boolean sendMessage(String msg)
	{
		boolean            res = false;
		byte[]              bt;

		Log.d(TAG, StringDecryptor.decrypt("") + msg);

		if(m_use_pipe){
			if(m_pipe == null)
			{
				Log.d(TAG, StringDecryptor.decrypt(""));
				return res;
			}
		}else{
			if(m_socket == null)
			{
				Log.d(TAG, StringDecryptor.decrypt(""));
				return res;
			}
		}


		try
		{
			byte[]  len_bt;

			bt = msg.getBytes();

			// The length goes out little-endian, so a 300-byte body is prefixed with 0x2C, 0x01,
			// 0x00, 0x00.
			len_bt = new byte[4];

			len_bt[0] = (byte)((bt.length >> 0 ) & 0xff);
			len_bt[1] = (byte)((bt.length >> 8 ) & 0xff);
			len_bt[2] = (byte)((bt.length >> 16) & 0xff);
			len_bt[3] = (byte)((bt.length >> 24) & 0xff);

			if(m_use_pipe){
				// For the file transport the prefix and body are joined so they go out in one
				// write.
				byte[]  totol_bt = new byte[len_bt.length+bt.length];
				System.arraycopy(len_bt, 0, totol_bt, 0 , len_bt.length);
				System.arraycopy(bt, 0, totol_bt, len_bt.length , bt.length);
				m_pipe.write(totol_bt);
			}else{
				m_socket.getOutputStream().write(len_bt);
				m_socket.getOutputStream().write(bt);
				m_socket.getOutputStream().flush();
			}

			res = true;

		}catch(Exception ex) {
			Log.d(TAG,StringDecryptor.decrypt("") + ex);
			Close();
		}

		return res;
	}

	/**
	 * Returns 0 when fewer than 4 bytes are held or the body is incomplete: with m_size 10 and a
	 * prefix of 8, only 6 body bytes are present, so the result is 0. A negative prefix is
	 * returned as it stands.
	 */
	public int getDataSize()
	{
		int len = 0;

		if(m_size >= 4)
		{
			len  = ((m_buffer[0] & 0xff) <<  0);
			len += ((m_buffer[1] & 0xff) <<  8);
			len += ((m_buffer[2] & 0xff) << 16);
			len += ((m_buffer[3] & 0xff) << 24);

			if(len >= 0 && m_size - 4 < len)
				len = 0; //message is not complete
		}

		return len;
	}

	public String recvData()
	{
		String res = null;

		try
		{
			int  len = getDataSize();

			// The transport is read at most once per call, and only when no complete message is
			// already buffered.
			if(len == 0)
			{
				int rlen;
				if(m_use_pipe){
					rlen = m_pipe.read(m_buffer, m_size, m_buffer.length - m_size);
				}else{
					rlen = m_socket.getInputStream().read(m_buffer, m_size, m_buffer.length-m_size);
				}
				// End of stream or a zero-length read returns null, which makes run drop the
				// session.
				if(rlen <= 0)
				{
					Log.d(TAG, StringDecryptor.decrypt(""));
					return res;
				}

				m_size += rlen;

				len = getDataSize();

				// An empty string means the message is still partial, so the read loop keeps going
				// instead of disconnecting.
				if(len == 0)
					return "";
				}

			// A negative length, or one too large to ever fit the buffer, returns null and ends
			// the session.
			if(len < 0 || len > m_buffer.length - 4)
				return res;

			byte[]  tmp = new byte[len];

			System.arraycopy(m_buffer, 4, tmp, 0, len);

			String msg = new String(tmp, StringDecryptor.decrypt(""));

			// Leftover bytes move to the front of a fresh buffer: with m_size 30 and len 10, the
			// 16 bytes from offset 14 become the new start.
			byte[] newbuff = new byte[20*1024];

			System.arraycopy(m_buffer, 4 + len, newbuff, 0, m_size - 4 - len);

			m_buffer    = newbuff;
			m_size      = m_size - 4 - len;

			res = recvMessage(msg);
		}
		catch(Exception ex)
		{
			Log.d(TAG, StringDecryptor.decrypt("") + ex);
		}

		return res;
	}

	/**
	 * Splits the message on a decoded separator, records it in performanceMsg when it contains a
	 * marker, logs every token, and returns the text unchanged.
	 */
	public String recvMessage(String msg)
	{
        String[]  tokens = msg.split(StringDecryptor.decrypt(""));

		if(msg.contains(StringDecryptor.decrypt(""))){
			this.performanceMsg = msg;
		}
		if(tokens.length < 9){
			Log.d(TAG,StringDecryptor.decrypt("") + msg);
		}else{
			Log.d(TAG,StringDecryptor.decrypt("") + tokens.length);
		}

		Log.d(TAG,StringDecryptor.decrypt("") + tokens.length);

		for(int i=0; i<tokens.length; i++){
			Log.d(TAG,StringDecryptor.decrypt("") + i + StringDecryptor.decrypt("") + tokens[i]);
			// This checks only tokens[0], on every pass through the loop.
			if(tokens[0].equals(StringDecryptor.decrypt(""))){
				touchFlag = true;
			}
		}

		return msg;
	}

	public void Sleep(long msec)
	{
		try { Thread.sleep(msec);} catch(Exception ex) {}
	}

	public void run()
	{
		Log.d(TAG, StringDecryptor.decrypt(""));

		// Server mode retries binding every second until it succeeds or stopping is set.
		if(!m_use_pipe && m_run_as_server)
		{
			Log.d(TAG, StringDecryptor.decrypt(""));

			while(!m_stopping)
			{
				try
				{
					m_server_socket = new ServerSocket();

					m_server_socket.setReuseAddress(true);

					InetSocketAddress  addr = new InetSocketAddress(m_port);

					m_server_socket.bind(addr);

					break;
				}
				catch(Exception ex)
				{
				    Log.d(TAG, StringDecryptor.decrypt("") + ex);

					Sleep(1000);
				}
			}
		}

		// Each pass opens one connection, runs a session, closes it, and starts over; a failed
		// connect or accept waits one second and then retries.
		while(!m_stopping)
		{
			if(m_use_pipe){
				Log.d(TAG, StringDecryptor.decrypt(""));
				try{
					m_pipe = new RandomAccessFile(new File(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")), StringDecryptor.decrypt(""));
					m_pipe.write(StringDecryptor.decrypt("").getBytes(StringDecryptor.decrypt("")));
				}catch(Exception ex) {
					Log.d(TAG, StringDecryptor.decrypt("") + ex);
					Sleep(1000);
					continue;
				}
			}else{
				if(m_run_as_server)
				{
					Log.d(TAG, StringDecryptor.decrypt(""));

					try
					{
						m_socket = m_server_socket.accept();

						m_socket.setTcpNoDelay(true);
					}
					catch(Exception ex)
					{
						Log.d(TAG, StringDecryptor.decrypt("") + ex);

						Sleep(1000);

						continue;
					}
				}
				else
				{
					Log.d(TAG, StringDecryptor.decrypt("") + m_host_ip + StringDecryptor.decrypt("") + m_port);

					try
					{
						m_socket = new Socket(m_host_ip, m_port);

						m_socket.setTcpNoDelay(true);
					}
					catch(Exception ex)
					{
						Log.d(TAG, StringDecryptor.decrypt("") + ex);

						Sleep(1000);

						continue;
					}
				}
			}

			Log.d(TAG, StringDecryptor.decrypt("") + SystemClock.uptimeMillis() + StringDecryptor.decrypt(""));

			// The session starts only if the greeting is sent; a failed send has already closed
			// the transport.
			if(sendMessage(StringDecryptor.decrypt("")))
			{
				Connected = true;

				while(!m_stopping)
				{
					String res = recvData();

					if(res == null)
						break;
				}
			}

			Connected = false;

			Log.d(TAG, StringDecryptor.decrypt(""));

			Close();
		}
	}

	/**
	 * Closes only the transport for the current mode and clears its reference; errors are ignored.
	 */
	public void Close()
	{
		try
		{
			if(m_use_pipe){
				if(m_pipe != null)
				{
					m_pipe.close();
					m_pipe = null;
				}
			}else{
				if(m_socket != null)
				{
					m_socket.close();
					m_socket = null;
				}
			}
		}
		catch(Exception ex) {}
	}



	/**
	 * The method is found by name on a class loaded by decoded name and invoked with the class
	 * object as the receiver, so it is called as a static method; any failure yields an empty
	 * string.
	 */
	public String getProperty(String property)
	{
		String value = "";

		try
		{
			Class cls = Class.forName(StringDecryptor.decrypt(""));
			Method method = cls.getMethod(StringDecryptor.decrypt(""), String.class);
			Object obj = cls.newInstance();
			value = (String)(String)method.invoke(cls, property);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			value = "";
		}
		catch (Throwable throwable1)
		{
		}

		return value;
	}

	/**
	 * Like getProperty, any failure is only printed and the caller gets no signal.
	 */
	public void setProperty(String property, String value)
	{
		try
		{
			Class cls = Class.forName(StringDecryptor.decrypt(""));
			Method method = cls.getMethod(StringDecryptor.decrypt(""), new Class[] { String.class, String.class });
			Object obj = cls.newInstance();
			method.invoke(cls, new Object[] { property, value });
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
}
