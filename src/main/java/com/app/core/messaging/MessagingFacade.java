/*
 * Connects a device to a messaging server and keeps the local state that server traffic updates:
 * level results, credits, identifiers and a persisted queue of up to 20 alerts. Outgoing calls
 * mostly follow one pattern: check that the device is online, reset the session connection,
 * enqueue messages built by the packet builder, then send, swallowing any exception. Incoming
 * traffic arrives through the listener callbacks. handleMessage switches on the message code and
 * writes to the shared key-value cache, while onResponse queues alerts that pollAlert later
 * removes by bit flag. Notifications to the rest of the app go through one lazily created event
 * dispatcher.
 */
package com.app.core.messaging;

import android.content.Context;

import com.a.a.storage.BaseDeviceInfo;
import com.a.a.storage.AndroidDeviceInfo;
import com.sdk.client.events.EventDispatcher;
import com.app.grid.Coordinate;
import com.app.ledger.OperationLog;
import com.a.a.msg.Message;
import com.a.a.msg.PacketBuilder;
import com.a.a.net.ChannelListener;
import com.a.a.net.Response;
import com.a.a.net.ResponseListener;
import com.a.a.net.SessionClient;
import com.app.core.script.Interpreter;
import com.a.a.logbuffer.KeyValueStore;
import com.a.a.logbuffer.ResourceSyncManager;
import com.a.a.logbuffer.RotatingLogFile;
import com.a.a.logbuffer.SyncListener;
import com.a.a.util.Reserved;
import com.a.a.wallet.Wallet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class MessagingFacade implements SyncListener, ResponseListener, ChannelListener{
	protected boolean active=true;	
	
	protected Interpreter interpreter=null;
	
	Reserved sink=null;
	
	
	
	protected BaseDeviceInfo context;
	 
	//Event record database
	protected RotatingLogFile eventRecords;
	
	protected SessionClient transport;
	
	protected ResourceSyncManager dispatcher;
	
	
	//Builds protocol messages
	protected PacketBuilder messageFactory;
	
	
	
	protected KeyValueStore settings;
	
	protected Wallet credits;
		
	protected boolean ready;
		
	//Received alerts from server
	protected ArrayBlockingQueue<Response> alerts;
	
	protected boolean  alertsEnabled;
		
	protected ShortCodeListener shortCodeListener;
	
	protected EventDispatcher notifier;
	
	protected OperationLog extraListener;
	
	protected ResponseListener listener;	
		
	/**
	 * The session client is built with comEndPoint first and then pointed at any endpoint saved by
	 * an earlier CEP message, so the stored value wins. The alert queue is created with capacity
	 * 20 before loadAlerts runs, so a missing or unreadable alerts file leaves an empty queue in
	 * place.
	 */
	public MessagingFacade(BaseDeviceInfo context,String comEndPoint) {
		this.context=context;		
		eventRecords=new RotatingLogFile(context,"wb.event-record.db");
		transport=new SessionClient(context,comEndPoint);
		
		//Use a stored endpoint if one is present
		String storedEndpoint=this.context.getCache().getString(LAST_COM_ENDPOINT);		
		if(storedEndpoint!=null && !"".equals(storedEndpoint)){
			setEndpoint(storedEndpoint);
		}
		transport.setListener(this);
		transport.setResponseListener(this);		
		
		
		dispatcher=new ResourceSyncManager(0,transport,this);
		dispatcher.setListener(this);
		
		// Passes false to the dispatcher's push-only setting.
		setDispatchEnabled(false);
		
		messageFactory=new PacketBuilder();
		settings=this.context.getCache();
		
		credits=new Wallet(context);
		ready=true;
		
		alerts=new ArrayBlockingQueue<Response>(20);
		alertsEnabled=true;
		
		
		shortCodeListener=null;
		loadAlerts();
		notifier=null;		
		
		extraListener=null;
		
		
	}
	
	/**
	 * Created on the first call and reused afterward.
	 */
	public Interpreter getInterpreter() {
		if(interpreter==null) {
			interpreter=new Interpreter(context);		
		}
		return interpreter;
	}
	
	protected static final String LAST_COM_ENDPOINT="WB_COMM_ENDPOINT";	
	
	
	public int getBundleId(){
		return dispatcher.getBundleId();
	}
	
	/**
	 * The "_s" key holds the column and the "_p" key holds the row. For example, world 3 with
	 * level 1 reads "_WB_VACH_3_1_s" and "_WB_VACH_3_1_p". This never returns null.
	 */
	public Coordinate getLevelEntry(int world,int level){
		String starsKey="_WB_VACH_"+world+"_"+level+"_s";
		String scoreKey="_WB_VACH_"+world+"_"+level+"_p";		
		Coordinate coord=new Coordinate();
		coord.row=settings.getInt(scoreKey);
		coord.column=settings.getInt(starsKey);
		return coord;
	}
	
	@Override
	public void onStatusFlag(char flag) {
		
	}
	
	/**
	 * Runs the dispatcher's checkSafeSync only while online; any exception is dropped, so callers
	 * get no sign of failure.
	 */
	public void setEventTime(final int millis) {
		if(isReady()){			
			try{
				dispatcher.checkSafeSync(millis);
				
			}catch(Exception e){
				
			}
		}			
	}
	
	
	@Override
	public void onCounts(int total,int sent,int failed){
		
	}

	
	
	/**
	 * score becomes the row (read back by getLevelScore) and stars becomes the column (read back by
	 * getLevelStars).
	 */
	public void saveLevelResult(int world,int level,int score,int stars){
		Coordinate coord=new Coordinate();
		coord.row=score;
		coord.column=stars;
		saveLevelEntry(world,level,coord);
	}
	
	
	/**
	 * Uses the same two keys as getLevelEntry, so a saved entry reads back unchanged; an existing
	 * entry for the same world and level is overwritten.
	 */
	public void saveLevelEntry(int world,int level,Coordinate coord){
		String starsKey="_WB_VACH_"+world+"_"+level+"_s";
		String scoreKey="_WB_VACH_"+world+"_"+level+"_p";
		settings.putInt(starsKey,coord.column);
		settings.putInt(scoreKey,coord.row);
	}	
		
	public void sendRecord(int timestamp,String recordType,int a,String b){
		// Does nothing while offline; errors are printed and otherwise ignored.
		if(isReady()){
			try{
				transport.resetConnection();
				transport.enqueue(messageFactory.buildPun(timestamp,recordType,a,b));
				transport.send();					
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
	}
	
	
	//Stores the value in cache
	public void setGlobalPoints(long points){
		settings.putLong("_WB_GLOBAL_POINTS",points);
	}
			
	/**
	 * Dispatches on the message code, and unknown codes are ignored. FBM, VCN and FBFTR check the
	 * parameter count first, while CEP, UBK, ASTC and SATR read fixed parameter positions
	 * directly, with ASTC reading two.
	 */
	@Override
	public void handleMessage(Message msg){				
		if("CEP".equals(msg.code)){
			String endPoint=msg.params.elementAt(0);
			if(endPoint!=null && !"".equals(endPoint)){
				// The endpoint is persisted through setEndpoint, so later instances also pick it
				// up in their constructor.
				setEndpoint(endPoint);
			}
		}
		else if("FBM".equals(msg.code)){
			if(msg.params.size()>0){
				String fbid=msg.params.elementAt(0);
				if(fbid!=null && !"".equals(fbid)){
					setFacebookId(fbid);
				}
			}	
			
		}
		//Updates the bundle id of the dispatcher
		else if("UBK".equals(msg.code)){
			// parseInt throws on a non-numeric bundle id, and the exception propagates to the
			// caller of handleMessage.
			dispatcher.setBundleId(Integer.parseInt(msg.params.elementAt(0)));
		}
		else if("NAC".equals(msg.code)){
			// Increments the stored activation counter, so a stored 2 becomes 3.
			int a=getActivationCode();
			settings.putInt("N_CODE_ACTIVATION",a+1);
		}
		//Asset notification
		else if("ASTC".equals(msg.code)){
			String assetId=msg.params.elementAt(0);
			String assetData=msg.params.elementAt(1);
			handleAsset(assetId,assetData);
		}		
		//Ack applied to the asset
		else if("SATR".equals(msg.code)){
			String assetKey=msg.params.elementAt(0);
			sendAck(assetKey);
		}
		//Marks the short code as validated when the server returns a positive number
		else if("VCN".equals(msg.code)){
			if(msg.params.size()>=1){
				int response=Integer.parseInt(msg.params.elementAt(0));
				if(response>0)
					settings.putString("_WB_VAR_SHORT_CODE","OK");
			}
		}
		else if("FBFTR".equals(msg.code)){			
			if(msg.params.size()>=1){
				if(shortCodeListener!=null){					
					shortCodeListener.onArgs(msg.getValues());
				}				
			}
		}
		//Sets the repo
		else if("CMVE".equals(msg.code)){
			String repo[]=msg.getValues();
			if(repo.length>0){
				setRemoteVideoRepo(repo[0]);
			}
		}
	}

	@Override
	public void handleDataMessage(Message msg, String code,byte data[], String blobId) 
	{

	}
	
	

	
	@Override
	public void onResourceStored(String key) {
		// Only the "mk_indication" key triggers anything; other stored keys are ignored.
		if("mk_indication".equals(key))
		{	
			sendIndication();
		}		
	}
	
	//Handles all asset blobs	
	public void handleAsset(String assetId,String assetXml){
		//Post via event notification center
		if(assetXml!=null && !"".equals(assetXml)){
			getNotifier().dispatch("asset","received",assetId,assetXml);			
			System.out.println("Received Asset message notification. Id:"+assetId+" ASSET:"+assetXml);
		}		
		// The asset request is sent even when the asset data is null or empty; only the
		// notification depends on the data.
		sendAssetRequest(assetId);		
	}
	
	//Forwards the response and stores it as an alert
	@Override
	public void onResponse(String id,String category,Vector<String> values){
		// The external listener, if set, sees every response, even when alert storage is disabled.
		if(listener!=null){
			listener.onResponse(id,category,values);
		}
		if(this.alertsEnabled){
			// The queue holds at most 20, and offer on a full queue would drop the new response,
			// so the oldest is removed first. With 20 alerts stored, one is polled and the new one
			// brings the count back to 20.
			if(alerts.size()>=20){
				alerts.poll();			
			}
			synchronized (alerts) {
				alerts.offer(new Response(id,category,values));
				// Writes the whole queue to disk after every new alert.
				saveAlerts();				
			}		
		}
	}
	
	
	//Session logic	
	
	public void setDispatchEnabled(boolean flag){
		dispatcher.setPushOnly(flag);
	}

	
	/**
	 * Returns true only when a reply ACK targets the same destination as the sent packet. It
	 * returns false when a short code is already stored, when offline, when no matching ACK
	 * arrives, or on any exception. The call blocks in receiveSync while waiting for the server's
	 * packets.
	 */
	public boolean sendAndAwaitAck(String message,int actionType){
		
		boolean flag=false;
		try{
			
			if(!hasShortCode() && isReady()){
				Message packet=messageFactory.buildCc(message,actionType);
				transport.enqueue(packet);			
				transport.resetConnection();
				Vector<Message> packages=transport.receiveSync();
				boolean hasAck=false;
				// Every received packet is examined, even after the ACK is found, so credit grants
				// and other packets in the same batch are still processed.
				for(Message msg:packages){
					if(packet.target.equals(msg.target) && 
						"ACK".equals(msg.code))
					{
						hasAck=true;
						continue;
					}
					else if("AC".equals(msg.code)){
						// An AC packet with exactly one parameter grants that many credits and
						// records the amount; for example, "50" adds 50 to the wallet and stores
						// 50 under CODE_REWARD. A bad number is printed and skipped without ending
						// the loop.
						if(msg.params.size()==1){
							try{
								int cr=Integer.parseInt((String) msg.params.elementAt(0));
								credits.addCurrency(cr);
								settings.putInt("CODE_REWARD",cr);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					
					//Handle normal packets.
					else{
						// Packets that are neither the matching ACK nor AC go to the session
						// client's normal packet handling.
						transport.handlePacket(msg);
					}
				}
				//Marks the short code once the packet is acknowledged
				if(hasAck){
					settings.putString("_WB_VAR_SHORT_CODE","OK");
					return true;
				}
			}
		}
		catch(Exception e){
		}
			
		return flag;
	}

	
	public int getLevelStars(int world,int level){
		Coordinate coord=getLevelEntry(world,level);
		if(coord==null)
			return 0;
		else{
			return coord.column;
		}	
	}
	
	/**
	 * Created lazily, so every dispatch in this class and from any caller shares one instance.
	 */
	public EventDispatcher getNotifier() {
		if(notifier==null){
			notifier=new EventDispatcher();
		}
		return notifier;
	}

	@Override
	public void onBatchDone(int progress) {
	
	}

	@Override
	public void onResourceFailed(String key) {
		
		
	}

	
	public int getLevelScore(int world,int level){
		Coordinate coord=getLevelEntry(world,level);
		if(coord==null)
			return 0;
		else{
			return coord.row;
		}	
	}
	
	
	//Removes and returns the first alert whose numeric extra shares a bit with targetFlag
	public Response pollAlert(int targetFlag){
		// Walks in queue order, oldest first, so the oldest matching alert is returned. Alerts
		// whose extra is null, empty, non-numeric or zero never match and stay queued. For
		// example, targetFlag 6 matches an extra of "4" or "2" but not "1" or "8".
		Iterator<Response> it=alerts.iterator();
		Response targetResponse=null;
		while(it.hasNext()){
			Response response=it.next();
			String extra=response.getExtra();
			int flag=0;			
			if((extra==null) || ("".equals(extra))){
				continue;
			}
			else
			{
				try
				{
					flag=Integer.parseInt(extra);
				}
				catch(Exception e){
					continue;
				}
				if(flag!=0){
					int matches=targetFlag & flag;
					if(matches!=0){
						targetResponse=response;
						break;
					}
				}
			}
		}
		// The file is rewritten only when something was removed; null is returned when no alert
		// matches.
		if(targetResponse!=null){
			alerts.remove(targetResponse);
			saveAlerts();			
		}
		return targetResponse;
	}


	@Override
	public void onResourceMissing(String key) {
		
		
	}
	
	
	
	/**
	 * Has a side effect: the first call stores the FTIME marker and returns true, and every later
	 * call, including in later sessions, returns false.
	 */
	public boolean isFirstTime(){
		boolean valid;
		if(settings.hasKey("FTIME")){
			valid=false;
		}
		else{
			valid=true;
		}
		if(valid)
		{
			settings.putString("FTIME","X");
		}
		return valid;
	}
	
	public ResourceSyncManager getDispatcher(){
		return this.dispatcher;
	}
	
	/**
	 * Passes points to the wallet's setCurrency, then notifies listeners of the credit change
	 * through the shared notifier.
	 */
	public void addCredits(int points){
		credits.setCurrency(points);
		getNotifier().dispatch("credit",
				"update","facade","");
	}
		
	public void sendAssetRequest(String key){
		if(isReady()){
			try {
				transport.resetConnection();
				transport.enqueue(messageFactory.buildAstd(key));
				transport.send();
			} catch (Exception e) {
	
			}
		}
	}
	
	
	public void stopDispatcher(){
		// Runs a full dispatcher sync while online; failures are silently dropped.
		if(isReady()){
			try
			{
				dispatcher.syncAll();
			}
			catch(Exception e){
				
			}
		}
	}
	
	public void setEndpoint(String endpoint){
		// Persists the endpoint under LAST_COM_ENDPOINT before switching the transport, which is
		// what lets the constructor restore it.
		context.getCache().putString(LAST_COM_ENDPOINT,endpoint);
		transport.setEndpoint(endpoint);	
	}

	
	public void spendCredits(int points){
		// Sends the same notification as addCredits, after the wallet's spendCurrency.
		credits.spendCurrency(points);
		getNotifier().dispatch("credit",
				"update","facade","");
	}
	
	
	//Asks server for the id
	public void sendIdRequest(String mcDevId){
		if(isReady()){
			try {
				transport.resetConnection();
				transport.enqueue(messageFactory.buildInrt(mcDevId));
				transport.send();
				// The flag is stored only when the send completes without an exception.
				settings.putBoolean("C2M_ID_FLAG",true);
			} catch (Exception e) {
	
			}
		}
	}
	
	//Checks if the device is validated
	public boolean isConnected(){
		return settings.isUserValidated();
	
	}	

	
	public void sendSync()
	{		
		if(isReady()){
			try {
				transport.resetConnection();
				// Registration and the device key message go out together in a single send.
				Message reg=messageFactory.buildRegister(context);
				transport.enqueue(reg);
				String prt=buildDeviceKey();
				transport.enqueue(messageFactory.buildVlfp(prt));								
				transport.send();
			} catch (Exception e) {
	
			}
		}		
	}


	
	public void setFacebookId(String facebookId){
		settings.putString("_WB_FB_ID",facebookId);
	}
	
	public void sendIndication()
	{	
		try{					
			// Unlike most send methods, this does not check isReady first.
			transport.resetConnection();
			transport.enqueue(messageFactory.buildMkr());
			transport.send();
		}
		catch(Exception e){
		}
	}
	
	
	public void sendAck(String key){
		// Only dispatches a local "asset"/"ack" event carrying the key; nothing is sent to the
		// server.
		getNotifier().dispatch(
				"asset",
		"ack",
		"core",key);
	}
	
	
	public int getActivationCode() {
		return settings.getInt("N_CODE_ACTIVATION");
	}
	
	protected void setRemoteVideoRepo(String addr) {
		getContext().getCache().putString("REMOTE_VIDEO_REPO",addr);		
	}


	@Override
	public void onStatusChanged() {

		
	}
	
	public int countNonSsetAlerts(){
		Iterator<Response> it=alerts.iterator();
		int count=0;
		while(it.hasNext()){
			Response response=it.next();
			// Counts alerts whose origin differs from "@SSET", which includes alerts with a null
			// origin.
			if(!"@SSET".equals(response.origin)){
				count++;
			}
		}
		return count;
	}
	
	
	public String getDeviceId(){
		return settings.getApplicationId();
	}
	
	public String getStoredId(){
		String id=settings.getShortApplicationId();
		// Converts a missing short id to an empty string, so callers never get null.
		if(id==null)
			id="";
		return id;
	}
	
	public BaseDeviceInfo getContext(){
		return context;
	}
	
	
	
	
	public void sendBalance(){
		if(isReady()){
			try {
				
				transport.resetConnection();
				transport.enqueue(messageFactory.buildAsr());
				transport.send();
			} catch (Exception e) {
			}
		}	
	}
	
	public void sendPoints(){
		if(isReady()){
			try {
				transport.resetConnection();
				// sendCurrentCredits only enqueues, so the send that follows is what transmits the
				// balance.
				sendCurrentCredits();
				transport.send();		
			} catch (Exception e) {
				
			}
		}	
	}
	
	
	public void flushQueue(){
		if(isReady()){
			try {
				// Transmits whatever is already queued on the transport without adding a message.
				transport.resetConnection();
				transport.send();		
			} catch (Exception e) {
				
			}
		}	
	}
	
	
	public void sendCurrentCredits(){
		// The balance is sent as a decimal string, so 150 becomes "150", together with the
		// wallet's config string.
		String value=String.valueOf(credits.getCurrency());
		String prop=credits.getConfig();
		Message packet=messageFactory.buildVc(value,prop);
		transport.enqueue(packet);		
	}

	
	public int getCredits(){
		return credits.getCurrency();	
	}	
		
	public boolean hasShortCode(){
		return settings.hasKey("_WB_VAR_SHORT_CODE");
	}
	
	public long getGlobalPoints(){
		 // Returns 0 until setGlobalPoints has stored a value.
		 if(settings.hasKey("_WB_GLOBAL_POINTS")){ return settings.getLong("_WB_GLOBAL_POINTS"); }
			else{ return 0; }
	}
	
	public KeyValueStore getSettings(){
		return settings;
	}
	
	public boolean isReady(){
		// Every online check in this class comes from here, so calls to the gated send methods do
		// nothing while offline.
		return context.isOnline();
	}
	
	
	//ALERT MENU LOGIC
	
	//Stores into a persistent list
	protected void saveAlerts(){
		// Serializes the entire queue object, so every Response in it must be serializable. A
		// failed write is printed, and the in-memory queue stays as it is.
		String path=context.getStorage().getPath("alerts.plist");
		try{
			ObjectOutputStream stream=new ObjectOutputStream(new FileOutputStream(path));
			stream.writeObject(this.alerts);
			stream.close();
		}catch(Exception e){
			e.printStackTrace();				
		}	
	}
	
	//Loads from a persistent list if one is stored. Otherwise, it works with a memory only list.
	protected void loadAlerts(){
		if(context.getStorage().exists("alerts.plist")){
			try{
				String path=context.getStorage().getPath("alerts.plist");
				ObjectInputStream stream=new ObjectInputStream(new FileInputStream(path));
				// Replaces the queue built in the constructor with the stored one, including its
				// stored capacity.
				this.alerts=(ArrayBlockingQueue<Response>)stream.readObject();
				System.out.println("Number of alerts:"+alerts.size());
				stream.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//Device key from the installed package size, or a fixed value on other platforms
	public String buildDeviceKey(){
		StringBuffer buffer=new StringBuffer();
		// On the alternate device kind, the key is the installed package file's length in
		// uppercase hex; for example, a 4096-byte file gives "1000". Other kinds use a fixed
		// string.
		if(context.getKind()==BaseDeviceInfo.kindAlternate){
			// The cast relies on the alternate kind always being an AndroidDeviceInfo.
			Context ctx = ((AndroidDeviceInfo)context).getContext();
			String appPath = ctx.getPackageResourcePath();
			File appFile = new File(appPath);
			long len = appFile.length();
			String value=Long.toHexString(len).toUpperCase();
			buffer.append(value);
		}
		else{
			buffer.append("AXGS665AFZCJAFF");
		}
		return buffer.toString();
	}
}
