/*
 * Background worker that delivers one clock image for a given hour and minute to a registered
 * listener. The constructor fixes the region, time and flags, and registerListener must be called
 * before start(), because run calls the listener without a check. run classifies the network, then
 * either downloads the region's JPEG with a matching Referer header through Apache HttpClient (via
 * the carrier proxy in WAP mode), or decodes the copy already in the bijintokei folder on external
 * storage. A download may also write its raw bytes to that folder. Delivery happens on this
 * thread; a non-200 response, an exception, or an absent card file means the listener is not
 * called.
 */
package com.syvozo.livewallpaper.bijinTokei;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the image for one hour and minute and hands it to the listener. Delivery comes from a
 * download, or from the card copy when the file exists locally, the network is down or interval is
 * 0.
 */
public class ImageDownloadThread extends Thread
{
	/**
	 * Return codes of getConnectionType; that method returns -1 when there is no usable
	 * connection.
	 */
	public static final int CONNECTION_CMNET = 0;
	public static final int CONNECTION_CMWAP = 1;
	public static final int CONNECTION_WIFI = 2;
    /**
     * Region codes select both the URL in buildImageUrl and the Referer header in run; any other
     * value falls back to the Japan entries in both.
     */
    public static final int Region_Japan = 1;
	public static final int Region_HongKong = 2;
	public static final int Region_Cosplay = 3;
	public static final int Region_GAL = 4;
	public static final int Region_Hokkaido = 5;
	public static final int Region_Sendai = 6;
	public static final int Region_Kobe = 7;
	public static final int Region_Kyoto = 8;
	public static final int Region_Kanazawa = 9;
	public static final int Region_Fukuoka = 10;
	public static final int Region_Okayama = 11;
	public static final int Region_Kagawa = 12;
	public static final int Region_Nagoya = 13;
	public static final int Region_Kagoshima = 14;

	private int region = Region_Japan;
	/**
	 * Receives the result on this worker thread, not the UI thread.
	 */
	private IImagerReadyListener listener;
	private Context context;
	/**
	 * Guards the write in run and becomes true only after the bytes reach the file.
	 */
	private boolean saved = false;
	private boolean saveToDisk = false;
	/**
	 * A value of 0 stops any download in run, leaving only the card copy.
	 */
	private int interval = 1;
	private int hour = 0;
	private int minute = 0;
	/**
	 * Set in run: true only when readFromSd is set and the card file exists.
	 */
	private boolean cached;
	private boolean readFromSd;

	/**
	 * Only stores the arguments; no work happens until start() runs run on a new thread.
	 */
	public ImageDownloadThread(Context context, int region, int hour, int minute, boolean saveToDisk, int interval, boolean readFromSd)
	{
		this.context = context;
		this.region = region;
		this.hour = hour;
		this.minute = minute;
		this.saveToDisk = saveToDisk;
		this.interval = interval;
		this.readFromSd = readFromSd;
	}

	/**
	 * Wi-Fi gives CONNECTION_WIFI, and mobile splits on whether any proxy host is configured: none
	 * means CMNET, any means CMWAP. No active network, a state other than connecting or connected,
	 * or any other network type gives -1, which run treats as offline.
	 */
	private int getConnectionType() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info!=null && (info.getState() == NetworkInfo.State.CONNECTING || info.getState() == NetworkInfo.State.CONNECTED)){
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
		        return CONNECTION_WIFI;
            }else if(info.getType()==ConnectivityManager.TYPE_MOBILE){
                // A proxy counts if either the system default host or the host for this context is
                // present.
                String apn = Proxy.getDefaultHost();
                String apn2 = Proxy.getHost(context);
                if(apn==null && apn2==null){
                    return  CONNECTION_CMNET;        //net
                }else{
                    return  CONNECTION_CMWAP;        //wap
                }
            }
		}
		return -1;
	}

	/**
	 * Hour and minute are zero-padded to two digits, e.g. 3:07 gives "0307.jpg" and 12:25 gives
	 * "1225.jpg". An unknown region keeps the Japan URL.
	 */
	private String buildImageUrl(int hour, int minute){
		String hourStr = hour<10 ? ("0"+hour) : (""+hour);
		String minuteStr = minute<10 ? ("0"+minute) : (""+minute);
		String  imageUrl = "http://bijint.com/jp/tokei_images/"+hourStr+minuteStr+".jpg";
		// Each case changes only the host and path prefix; the padded time and the .jpg suffix
		// stay the same.
		switch(region){
            case Region_Japan:
                imageUrl = "http://bijint.com/jp/tokei_images/"+hourStr+minuteStr+".jpg";
                break;
			case Region_HongKong:
				imageUrl = "http://www.bijint.com.hk/assets/pict/hk/590x450/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Cosplay:
				imageUrl = "http://bijint.com/cc/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_GAL:
				imageUrl = "http://gal.bijint.com/assets/pict/gal/590x450/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Hokkaido:
				imageUrl = "http://bijint.com/hokkaido/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Sendai:
				imageUrl = "http://www.bijint.com/sendai/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Kobe:
				imageUrl = "http://www.bijint.com/kobe/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Kyoto:
				imageUrl = "http://www.bijint.com/kyoto/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Kanazawa:
				imageUrl = "http://www.bijint.com/kanazawa/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Fukuoka:
				imageUrl = "http://www.bijint.com/fukuoka/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Okayama:
				imageUrl = "http://www.bijint.com/okayama/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Kagawa:
				imageUrl = "http://www.bijint.com/kagawa/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Nagoya:
				imageUrl = "http://www.bijint.com/nagoya/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
			case Region_Kagoshima:
				imageUrl = "http://www.bijint.com/kagoshima/tokei_images/"+hourStr+minuteStr+".jpg";
				break;
		}
		return imageUrl;
	}

	public void registerListener(IImagerReadyListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		URI uri = null;
		DefaultHttpClient httpClient= new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		// Read once here to gate the download, and read again just before the request.
		int cType = getConnectionType();
		// The per-context proxy is preferred, falling back to the defaults when the host is null
		// or the port is -1.
		if(CONNECTION_CMWAP==cType){
			//If in wap mode, we should enable proxy.
			String proxyIP = Proxy.getHost(context);
			int proxyPort = Proxy.getPort(context);
			if(null==proxyIP){
				proxyIP = Proxy.getDefaultHost();
			}
			if(-1==proxyPort){
				proxyPort = Proxy.getDefaultPort();
			}
			HttpHost proxy = new HttpHost(proxyIP, proxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		// Only with readFromSd does an existing card copy win over the network; otherwise cached
		// stays false and a download is tried.
		if (readFromSd) {
			// Uses the same two-digit padding as buildImageUrl, so 14:30 maps to 1430.jpg in the
			// bijintokei folder.
			String hourStr = "" + hour;
			String minuteStr = "" + minute;
			if (hour < 10) {
				hourStr = "0" + hour;
			}
			if (minute < 10) {
				minuteStr = "0" + minute;
			}
			File file = new File( Environment.getExternalStorageDirectory() + "/bijintokei/"+hourStr+minuteStr+".jpg");
			cached = file.exists();
		} else {
			cached = false;
		}
		// All three conditions must hold to download: no card copy taken, a network type other
		// than -1, and a non-zero interval. Otherwise the else branch loads the card file if it
		// exists, even when readFromSd is false.
		if (! cached && cType != -1 && interval != 0) {
			String imageUrl = buildImageUrl(hour, minute);
			if (imageUrl != null) {
				try {
					uri = new URI(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// java.net.URI returns -1 from getPort because these URLs carry no explicit port,
				// and HttpHost treats -1 as the scheme's default port.
				HttpHost httpTarget = new HttpHost(uri.getHost(),uri.getPort());
				HttpGet httpGet = new HttpGet(imageUrl);
				DefaultHttpClient dHttpClient= new DefaultHttpClient();
				String referer = "http://bijint.com/jp";
				// The Referer is the region's site root; the default covers unknown regions the
				// same way the URL does.
				switch(region){
					case Region_Japan:
						referer = "http://bijint.com/jp";
						break;
					case Region_HongKong:
						referer = "http://www.bijint.com.hk/hk/";
						break;
					case Region_Cosplay:
						referer = "http://bijint.com/cc/";
						break;
					case Region_GAL:
						referer = "http://gal.bijint.com/";
						break;
					case Region_Hokkaido:
						referer = "http://bijint.com/hokkaido/";
						break;
					case Region_Sendai:
						referer = "http://www.bijint.com/sendai/";
						break;
					case Region_Kobe:
						referer = "http://www.bijint.com/kobe/";
						break;
					case Region_Kyoto:
						referer = "http://www.bijint.com/kyoto/";
						break;
					case Region_Kanazawa:
						referer = "http://www.bijint.com/kanazawa/";
						break;
					case Region_Fukuoka:
						referer = "http://www.bijint.com/fukuoka/";
						break;
					case Region_Okayama:
						referer = "http://www.bijint.com/okayama/";
						break;
					case Region_Kagawa:
						referer = "http://www.bijint.com/kagawa/";
						break;
					case Region_Nagoya:
						referer = "http://www.bijint.com/nagoya/";
						break;
					case Region_Kagoshima:
						referer = "http://www.bijint.com/kagoshima/";
						break;
				}
				httpGet.addHeader("Referer", referer);
				// Both timeouts are in milliseconds: 20 seconds to connect and 20 seconds of
				// silence allowed on socket reads.
				dHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				dHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// Rechecked here, so if the network was lost since the first check, execute is
				// skipped but the shutdown below still runs.
				int connectionType = getConnectionType();
				if(CONNECTION_CMWAP==connectionType){
                    //If in wap mode, we should enable proxy.
                    String proxyIP = Proxy.getHost(context);
                    int proxyPort = Proxy.getPort(context);
                    if(null==proxyIP){
                        proxyIP = Proxy.getDefaultHost();
                    }
                    if(-1==proxyPort){
                        proxyPort = Proxy.getDefaultPort();
                    }
                    HttpHost proxy = new HttpHost(proxyIP, proxyPort);
                    dHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                if(-1!=connectionType){
                    try{
                        HttpResponse  response = dHttpClient.execute(httpTarget, httpGet);
                        // Only a 200 response is decoded; any other status delivers and saves
                        // nothing.
                        if(response .getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                            byte[] bitmapResult = EntityUtils.toByteArray(response.getEntity());
                            // BitmapFactory returns null for bytes it cannot decode, and that null
                            // is still passed to the listener below.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapResult, 0, bitmapResult.length);
                            // A failure while saving is caught locally, so delivery still follows.
                            if(saveToDisk && ! saved){
                                try
                                {

                                    File folder = new File( Environment.getExternalStorageDirectory() + "/bijintokei/");
                                    if (!folder.exists()) {
                                        folder.mkdir();
                                    }
                                    String hourStr = "" + hour;
                                    String minuteStr = "" + minute;
                                    if (hour < 10) {
                                        hourStr = "0" + hour;
                                    }
                                    if (minute < 10) {
                                        minuteStr = "0" + minute;
                                    }

                                    // Any old copy is deleted and replaced with the raw downloaded
                                    // bytes rather than a re-encoded bitmap, so the file holds the
                                    // server's JPEG data unchanged.
                                    File file = new File( Environment.getExternalStorageDirectory() + "/bijintokei/"+hourStr+minuteStr+".jpg");
                                    if(file.exists()){
                                        file.delete();
                                    }
                                    file.createNewFile();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    try {
                                        fos.write(bitmapResult, 0, bitmapResult.length);
                                    } finally {
                                        // finally closes the stream even when write throws; the
                                        // exception then reaches the catch below and saved stays
                                        // false.
                                        fos.close();
                                    }
                                    saved = true;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on this worker thread after the save attempt, whether or not
                            // the save succeeded.
                            listener.setImage2Draw(bitmap, hour, minute);
                        }
                    } catch(Exception ex){
                        // Request, read and decode exceptions are printed and swallowed, and in
                        // that case the listener is not called.
                        ex.printStackTrace();
                    }
                }
                // Releases the client's connections on every path through the download branch,
                // including failures and skipped requests.
                dHttpClient.getConnectionManager().shutdown();
			}
		} else {
			String hourStr = "" + hour;
			String minuteStr = "" + minute;
			if (hour < 10) {
				hourStr = "0" + hour;
			}
			if (minute < 10) {
				minuteStr = "0" + minute;
			}
			File file = new File( Environment.getExternalStorageDirectory() + "/bijintokei/"+hourStr+minuteStr+".jpg");
			// A missing file ends the run with no delivery; decodeFile returns null for an
			// unreadable image, and that null is delivered.
			if(file.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/bijintokei/"+hourStr+minuteStr+".jpg");
				listener.setImage2Draw(bitmap, hour, minute);
			}
		}
	}
}
