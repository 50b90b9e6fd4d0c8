/*
 * Sends one open-door request over a BT_Socket on a worker thread while a second thread enforces a
 * 1000 ms deadline. startSend clears the outcome flags, starts the timer and then the sender
 * thread. If the send returns first, doSendCmd stops the timer. If the timer wins, onTimeOut stops
 * both threads and closes the socket.
 */
package com.talvelio.api.lling.bluetooth.v2;

import com.talvelio.api.lling.utils.ZLog;

public class BT_CmdSender {
	private static final String TAG = "BORTURN";
	public final static int SEND_SUCCESS = 0;	// 蓝牙命令发送成功
	public final static int SEND_FAILED  = 1;	// 蓝牙命令发送失败
	/**
	 * The deadline is in milliseconds and is passed to Thread.sleep in Timeout_Thread.
	 */
	private final static Long TIMEOUT = 1000l; 	// 发送命令超时 
	private BT_Socket m_btSocket = null;
	private Timeout_Thread m_timeout_Thread = null;
	private Boolean m_timeoutThreadFlag = false;
	private CmdSender_Thread m_CmdSenderThread = null;
	private Boolean m_CmdSenderThreadFlag = false;
	private Boolean m_Sented = false;
	private Boolean m_TimeOuted = false;
	
	static{
		ZLog.setDebug(TAG, true);
	}
	
	public BT_CmdSender(BT_Socket bt_Socket){
		m_btSocket = bt_Socket;
	}
	
	public void startSend(String fid){
		m_Sented = false;
		m_TimeOuted = false;
		// The timer starts before the sender thread, so the 1000 ms budget covers the whole send.
		startTimerThread();
		startCmdSendThread(fid);
	}
	
	public void stopSend(){
		stopTimerThread();
		stopCmdSenderThread();
	}
	
	public void onTimeOut(){
		ZLog.e(TAG, "发送命令超时处理...");
		m_TimeOuted = true;
		stopTimerThread();
		// This runs on the timer thread after its sleep has finished, so interrupting itself
		// through stopTimerThread only sets the interrupt flag.
		stopCmdSenderThread();
		//释放blueSocket
		m_btSocket.CloseSocket();
	}
	
	public int doSendCmd(String fid){
		// With a null socket nothing is sent, yet SEND_SUCCESS is returned; CmdSender_Thread
		// ignores the return value either way.
		int ret = SEND_SUCCESS;
		if(m_btSocket != null){	//发送命令
			ret = m_btSocket.sendOpenDoorReq(fid);
			m_Sented = (ret == m_btSocket.RESULT_SUCCESS);
		}
		// The interrupt wakes Timeout_Thread out of sleep with InterruptedException, so onTimeOut
		// is skipped; if the timer already fired, the field is null and this does nothing.
		stopTimerThread();
		return ret;
	}
	
	public void startTimerThread(){
		// Stopping first guarantees at most one timer per sender, so the null check below always
		// passes.
		stopTimerThread();
		if(m_timeout_Thread == null){
			ZLog.d(TAG, "开始发送命令定时处理线程");
			m_timeout_Thread = new Timeout_Thread(this);
			m_timeoutThreadFlag = true;
			m_timeout_Thread.start();
		}
	}
	
	public void stopTimerThread(){
		m_timeoutThreadFlag = false;
		if(m_timeout_Thread != null){
			ZLog.d(TAG, "结束发送命令定时处理线程");
			m_timeout_Thread.interrupt();
			m_timeout_Thread = null;
		}
	}
	
	public void startCmdSendThread(String fid){
		stopCmdSenderThread();
		if(m_CmdSenderThread == null){
			ZLog.d(TAG, "开始发送命令线程");
			m_CmdSenderThread = new CmdSender_Thread(this,fid);
			m_CmdSenderThreadFlag = true;
			m_CmdSenderThread.start();
		}
	}
	
	public void stopCmdSenderThread(){
		m_CmdSenderThreadFlag = false;
		if(m_CmdSenderThread != null){
			ZLog.d(TAG, "结束发送命令线程");
			m_CmdSenderThread.interrupt();
			m_CmdSenderThread = null;
		}
	}
	
	class Timeout_Thread extends Thread{
		private BT_CmdSender m_Sender;
		public Timeout_Thread(BT_CmdSender sender){
			m_Sender = sender;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(TIMEOUT);
				m_Sender.onTimeOut();
			} catch (InterruptedException e) {
			}
		}
	}
	
	class CmdSender_Thread extends Thread{
		private BT_CmdSender m_Sender;
		private String fid = null;
		public CmdSender_Thread(BT_CmdSender sender,String fid){
			m_Sender = sender;
			this.fid = fid;
		}
		@Override
		public void run() {
			try {
				// Swallowed exceptions thrown before stopTimerThread leave the timer running, so
				// onTimeOut still fires after 1000 ms and closes the socket.
				m_Sender.doSendCmd(fid);
			} catch (Exception e) {
			}
		}
	}

}
