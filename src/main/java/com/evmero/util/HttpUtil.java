/*
 * Static helpers that send HTTP requests and hand back the reply as text, JSON or a table. The GET
 * and the form or JSON posts go through the Apache DefaultHttpClient. The multipart uploads build
 * the boundary-delimited body by hand. They send it either over HttpURLConnection or, in
 * uploadFromBySocket, over a raw socket with hand-written request lines. No state is kept between
 * calls, so the methods can be used in any order. Only httpGet lets IOException escape; every
 * other public method catches failures, prints or logs them, and falls back to a default result.
 */
package com.evmero.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Base64;

import com.evmero.nettv.route.RalinkClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Wraps the reply stream according to the Content-Encoding the server reported: gzip gets a
	 * GZIPInputStream, deflate an InflaterInputStream, and anything else is returned unchanged. A
	 * missing header is null, and equalsIgnoreCase(null) is false, so it also falls through
	 * unchanged. The upload methods set Accept-Encoding themselves, so a compressed reply is
	 * possible and must be unwrapped here before it is read as text.
	 */
	private static InputStream decodedStream(HttpURLConnection conn, InputStream in) throws IOException {
		String encoding = conn.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding)) {
			return new GZIPInputStream(in);
		}
		if ("deflate".equalsIgnoreCase(encoding)) {
			return new InflaterInputStream(in);
		}
		return in;
	}
	
	/**
	 * Sends a GET carrying every entry of mapHead as a header and returns the body as text. A null
	 * map adds no headers. A 401 returns the marker string authorizationFail, and other codes,
	 * errors included, still return the body. Network failures propagate as IOException, and the
	 * client is shut down either way.
	 */
	static public String httpGet(String strUrl,Map<String, String> mapHead) throws IOException{
		Globals.debug(Globals.TAG,"HttpUtil--httpGet strUrl="+strUrl);
		HttpGet httpGet = new HttpGet(strUrl);
		String returnResult;
		
		//设置请求头
		if(null != mapHead){
			Set<Map.Entry<String, String>> set = mapHead.entrySet();  
	        Iterator<Map.Entry<String, String>> it = set.iterator();  
	        while (it.hasNext()) {  
	        	Map.Entry<String, String> entry = it.next();  
	        	httpGet.addHeader(entry.getKey(), entry.getValue());  
	        }
		}
        // A fresh client is made per call and its connection manager is shut down in finally, so
        // no connection is reused across calls.
        HttpClient client = new DefaultHttpClient();  
        //设置超时
        HttpParams p = client.getParams();
        // Only the connect timeout is set, to 5*1000 = 5000 ms; waiting for the reply keeps the
        // client's default.
        p.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5*1000);
        try {
        HttpResponse response = client.execute(httpGet);
        int statusCode = response.getStatusLine().getStatusCode();
        Globals.debug(Globals.TAG,"HttpNetUtil--httpGet statusCode="+statusCode);
        if(statusCode==401){
        	returnResult = "authorizationFail";
        }else{
        	  InputStream is = response.getEntity().getContent();
        	  returnResult = FileUtil.getStringFromInputStream(is);
              if(null!=is) is.close();
        }
        } finally {
        	client.getConnectionManager().shutdown();
        }
        return returnResult;
	}

	
    /**
     * Posts params as a UTF-8 url-encoded form and returns the reply as one string. A null map
     * sends no entity at all. Lines are joined without their breaks, so a reply of a, newline, b
     * comes back as ab. Any failure is printed and gives an empty string, the same as an empty
     * reply.
     */
    static public String post(String strUrl, Map<String, String> params) {
    	 String str = "";
         DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpPost httpost = new HttpPost(strUrl);
         StringBuffer buffer = new StringBuffer();
         try {
        	 if (params != null) {
                 Iterator<String> it = params.keySet().iterator();
                 List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
                 while (it.hasNext()) {
                     // Each key is paired with its mapped value in the map's iteration order,
                     // which decides the field order in the body.
                     Object key = it.next();
                     param.add(new BasicNameValuePair(key.toString(),
                             params.get(key.toString())));
                 }

                 httpost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
             }
			HttpResponse response = httpClient.execute(httpost);
	        HttpEntity entity = response.getEntity();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"));
	        String line;
	        for (line = reader.readLine(); line != null; line = reader.readLine())
	        {
	            buffer.append(line);
	        }

	        str = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down releases the connection even when sending or
			// reading failed.
			httpClient.getConnectionManager().shutdown();
		}
       
        return str;
    }
    
    /**
     * Sends args as JSON text while labeling the body form-encoded, then parses the reply as a
     * JSONArray. No charset is given for the request body, so the StringEntity default applies,
     * and the reply is decoded as GBK. If the reply is not a JSON array, or anything else fails,
     * the empty array made first is returned.
     */
    public static JSONArray AjaxPost(String postUrl, JSONObject args) {
        JSONArray json = new JSONArray();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(postUrl);
        StringBuffer buffer = new StringBuffer();
        try {
                StringEntity se = new StringEntity(args.toString());
                se.setContentType("application/x-www-form-urlencoded");
                httpost.setEntity(se);
                HttpResponse response = httpClient.execute(httpost);
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                                new InputStreamReader(entity.getContent(), "gbk"));
                String line;
                for (line = reader.readLine(); line != null; line = reader
                                .readLine()) {
                        buffer.append(line);
                }
                json = new JSONArray(buffer.toString());
        } catch (Exception e) {
                e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends args like AjaxPost, but encodes the JSON text as UTF-8, decodes the reply as UTF-8 and
     * parses it as a JSONObject. On any failure the empty object made first is returned.
     */
    public static JSONObject AjaxPostObject(String postUrl, JSONObject args) {
        JSONObject json = new JSONObject();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(postUrl);
        StringBuffer buffer = new StringBuffer();
        try {
                StringEntity se = new StringEntity(args.toString(),"UTF-8");
                se.setContentType("application/x-www-form-urlencoded");
                httpost.setEntity(se);
                HttpResponse response = httpClient.execute(httpost);
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                                new InputStreamReader(entity.getContent(), HTTP.UTF_8));
                String line;
                for (line = reader.readLine(); line != null; line = reader
                                .readLine()) {
                        buffer.append(line);
                }
                // The joined text goes through StringUtil.isNull with an empty-string fallback and
                // is trimmed before parsing; if it ends up empty, the JSONObject constructor
                // throws and the catch keeps the empty object.
                String strUft8 = StringUtil.isNull(buffer.toString(), "").trim();
                json = new JSONObject(strUft8);
           
        } catch (Exception e) {
                e.printStackTrace();
        }
        return json;
    }
    
    /**
     * Makes the same request as AjaxPostObject but returns the trimmed reply text unparsed. If
     * anything fails before the assignment, null is returned, so callers can tell a failure from
     * an empty reply.
     */
    public static String AjaxPostJSONObjectString(String postUrl, JSONObject args) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(postUrl);
        StringBuffer buffer = new StringBuffer();
        String str=null;
        try {
                StringEntity se = new StringEntity(args.toString(),"UTF-8");
                se.setContentType("application/x-www-form-urlencoded");
                httpost.setEntity(se);
                HttpResponse response = httpClient.execute(httpost);
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                                new InputStreamReader(entity.getContent(), HTTP.UTF_8));
                String line;
                for (line = reader.readLine(); line != null; line = reader
                                .readLine()) {
                        buffer.append(line);
                }
                String strUft8 = StringUtil.isNull(buffer.toString(), "").trim();
                str=strUft8;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return str;
    }
    
	/**
	 * Posts params as a UTF-8 form exactly as post does, then passes the joined reply to
	 * StringUtil.getHTFromJsonStr and returns its table. On failure the empty Hashtable made first
	 * is returned.
	 */
	public static Hashtable<String, String> postAsJson(String strUrl, Map<String, String> params) {
	   	Hashtable<String, String> hash = new Hashtable<String, String>();
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpPost post = new HttpPost(strUrl);
	    StringBuffer buffer = new StringBuffer();
	    try {
	        if (params != null) {
	        	Iterator<String> it = params.keySet().iterator();
	            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	            while (it.hasNext()) {
	                Object key = it.next();
	                param.add(new BasicNameValuePair(key.toString(),
	                        params.get(key.toString())));
	            }

	            post.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
	        }
	        HttpResponse response = httpClient.execute(post);
	        HttpEntity entity = response.getEntity();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"));
	        String line;
	        for (line = reader.readLine(); line != null; line = reader.readLine()) {
	            buffer.append(line);
	        }
	        hash = StringUtil.getHTFromJsonStr(buffer.toString()) ;
	       
		} catch (Exception e) {
			e.printStackTrace();
		}
	   return hash;
	}
	
	/**
	 * Uploads the local file at path urlPath to serverURL as a single multipart part named
	 * uploadfile, labeled image/jpg. It returns the reply text with a newline after each line.
	 * Failures are printed and give an empty string.
	 */
	public static String uploadPicture(String urlPath, String sn,
			Context context, String serverURL) {
		String result = "";
		HttpURLConnection httpUrlConnection = null;
		// The boundary is rebuilt on each call from CodeGenerator.getUUID; the server splits parts
		// on it, so it must not occur inside the file bytes.
		String BOUNDARY = "-----------------"
				+ CodeGenerator.getUUID();
		try {

			URL url = new URL(serverURL);

			httpUrlConnection = (HttpURLConnection) url.openConnection();

			// If the server is slower than either limit, the call throws and the catch turns that
			// into an empty result.
			httpUrlConnection.setConnectTimeout(60000);// 连接超时60s

			httpUrlConnection.setReadTimeout(30000);

			httpUrlConnection.setDoOutput(true);

			httpUrlConnection.setDoInput(true);

			httpUrlConnection.setUseCaches(false);

			httpUrlConnection.setRequestMethod("POST");

			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");

			httpUrlConnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);

			// getOutputStream connects, so every request property has to be set before this line.
			DataOutputStream dos = new DataOutputStream(
					httpUrlConnection.getOutputStream());

			File file = new File(urlPath);

			String namekey = file.getName();
			StringBuffer sb = new StringBuffer();
			// The leading CRLF sits before the first boundary, where multipart parsers treat text
			// as preamble and skip it.
			sb.append("\r\n");
			sb.append("--" + BOUNDARY + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
					+ namekey + "\"" + "\r\n");
			sb.append("Content-Type: image/jpg" + "\r\n");
			sb.append("\r\n");

			// getBytes uses the platform default charset here, which decides how a non-ASCII file
			// name is encoded.
			dos.write(sb.toString().getBytes());

			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			try {

			int bytes = 0;

			byte[] bufferOut = new byte[1024];

			// Copies in 1024-byte chunks and writes only the count read each time, so a short last
			// chunk sends no stale buffer bytes.
			while ((bytes = dis.read(bufferOut)) != -1) {

				dos.write(bufferOut, 0, bytes);

			}

			} finally {
			dis.close();
			}

			// The closing delimiter is the boundary followed by two dashes; without it the part is
			// left unterminated.
			dos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());

			dos.flush();

			// Closing the output ends the request body, and only then is the reply read;
			// getInputStream throws for error codes, which lands in the catch.
			dos.close();

			StringBuffer str = new StringBuffer();

			String line = null;

			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(
							httpUrlConnection.getInputStream()));

			while ((line = buffer.readLine()) != null) {

				str.append(line);

				str.append("\n");

			}
			result = str.toString();

			buffer.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return result;

	}
	
	/**
	 * Uploads the file at filePath as a part named file, under the given filename, with a fixed
	 * boundary and an explicit Content-Length. It returns the decoded reply, or authorizationFail
	 * on a 401. Basic authorization is sent only when both username and password are non-null.
	 * Failures are printed and give null.
	 */
	public static String uploadFileToServer(  String urlStr,String filename,String filePath,String username,String password) {
		Globals.debug(RalinkClient.TAG, "HttpNetUtil--sendFileToServier filename="+filename);
		HttpURLConnection httpUrlConnection = null;
		String result=null;
		try {
			File file=new File(filePath);
			long uplodadFileSize = file.length();
			
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("--");
			String BOUNDARY = "-----------------" + "WebKitFormBoundaryqDCqkFT05goTYelB";
			strBuf.append(BOUNDARY);
			strBuf.append("\r\n");
			strBuf.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename + "\"" + "\r\n");
		    strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
			
			String endInfoString= "\r\n--" + BOUNDARY + "--\r\n";
			Globals.debug(RalinkClient.TAG, "HttpNetUtil--sendFileToServier strBuf:"+strBuf+",endInfoString="+endInfoString);
			// Header and trailer are turned into UTF-8 bytes first, so their byte counts, not
			// character counts, go into the length; a non-ASCII filename takes more bytes than
			// characters.
			byte[] headBytes = strBuf.toString().getBytes("UTF-8");
			byte[] endBytes = endInfoString.getBytes("UTF-8");
			// The declared length must equal the bytes written: file plus header plus trailer. For
			// example, a 1000-byte file with a 150-byte header and a 60-byte trailer gives 1210.
			uplodadFileSize += headBytes.length;
			uplodadFileSize += endBytes.length;
			
			String uplodadFileSizeString = String.valueOf(uplodadFileSize);
			Globals.debug(RalinkClient.TAG, "HttpNetUtil--sendFileToServier contentLength="+uplodadFileSizeString);
			
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
		    //setup
			httpUrlConnection.setConnectTimeout(300000);// 连接超时300s
			// A read timeout of 0 waits without limit for the reply after the body is sent.
			httpUrlConnection.setReadTimeout(0);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			
		    if(username!=null && password !=null){
		    	// username:password is Base64-encoded with NO_WRAP so the header stays on one
		    	// line; user a with password b gives YTpi.
		    	String happyString = username+":"+password;
		    	byte[] encodeBytes = Base64.encode(happyString.getBytes(), Base64.NO_WRAP);
		    	httpUrlConnection.setRequestProperty("Authorization",   "Basic "+new String(encodeBytes,"UTF-8")); 
		    }
			
			
			// Any change to the header or trailer text changes this computed value as well.
			httpUrlConnection.setRequestProperty("Content-Length", uplodadFileSizeString);
			httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			httpUrlConnection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			httpUrlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36");
			httpUrlConnection.setRequestProperty("Upgrade-Insecure-Requests","1");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Cache-Control","max-age=0");
			httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+ BOUNDARY);
			
			// Buffering batches the many small writes into fewer socket writes.
			OutputStream output = new BufferedOutputStream(httpUrlConnection.getOutputStream());
	
			output.write(headBytes);
	
			InputStream inputStream=new FileInputStream(filePath);
			try {
			
			byte[] byteBuf = new byte[1024];
			
			long readSize=0;
			// read returns -1 at end of file, so the copy runs until then.
			while ((readSize=inputStream.read(byteBuf)) > -1) {
				 output.write(byteBuf, 0, (int)readSize);			  
			}
						
			} finally {
	        inputStream.close();
			}
			
	
	        output.write(endBytes);
			output.flush();
			output.close();

			// getResponseCode waits for the server to finish. A 401 is mapped to the marker string
			// instead of reading a body, because getInputStream would throw for it.
			int responseCode= httpUrlConnection.getResponseCode();
			Globals.debug(RalinkClient.TAG, "HttpNetUtil--sendFileToServier responseCode="+responseCode);
			if(responseCode==401){
				result="authorizationFail";
			}else{
				// Other codes of 400 or above make getInputStream throw, so they end in the catch
				// with a null result.
				InputStream inpu = decodedStream(httpUrlConnection, httpUrlConnection.getInputStream());
				String stringFromInputStream = FileUtil.getStringFromInputStream(inpu);
				if(inpu!=null) inpu.close();
				Globals.debug(RalinkClient.TAG, "HttpNetUtil--uploadFirmwareFile res:"+stringFromInputStream);
				result=stringFromInputStream;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// disconnect runs on success and failure alike.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		Globals.debug(RalinkClient.TAG, "RalinkTestActivity--HttpUtil.sendFileToServier result "+result);
		return result;
	}
	/**
	 * Performs the same multipart upload as uploadFileToServer, but reads the file from the app's
	 * assets. filename is both the asset path and the name in the part header. openFd fails for
	 * assets stored compressed, so the asset must be stored uncompressed; that is also what gives
	 * the exact length for Content-Length. Failures go to Globals.LogExec and give null.
	 */
	public static String sendFileToServier(Context context,  String urlStr,String filename,String username,String password) {
		Globals.debug(Globals.TAG, "HttpNetUtil--sendFileToServier filename="+filename+",urlStr="+urlStr);
		HttpURLConnection httpUrlConnection = null;
		AssetFileDescriptor afd = null;
		String result=null;
		try {
			AssetManager assets = context.getAssets();
			afd = assets.openFd(filename);
			// getLength is the asset's own byte count, not the size of the whole file the
			// descriptor points into.
			long fileLength = afd.getLength();
			
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("--");
			String BOUNDARY = "-----------------" + "WebKitFormBoundaryqDCqkFT05goTYelB";
			strBuf.append(BOUNDARY);
			strBuf.append("\r\n");
			strBuf.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename + "\"" + "\r\n");
		    strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
			
			String endInfoString= "\r\n--" + BOUNDARY + "--\r\n";
			Globals.debug(Globals.TAG, "HttpNetUtil--sendFileToServier strBuf:"+strBuf+",endInfoString="+endInfoString);
			byte[] headBytes = strBuf.toString().getBytes("UTF-8");
			byte[] endBytes = endInfoString.getBytes("UTF-8");
			// The total is the same sum as in uploadFileToServer; for example, a 2048-byte asset
			// with a 150-byte header and a 60-byte trailer declares 2258.
			long uplodadFileSize = fileLength + headBytes.length + endBytes.length;
			String uplodadFileSizeString = String.valueOf(uplodadFileSize);
			Globals.debug(Globals.TAG, "HttpNetUtil--sendFileToServier uplodadFileSize="+uplodadFileSizeString);
			URL url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
		    //setup
			httpUrlConnection.setConnectTimeout(600000);// 连接超时600s
			// A read timeout of 0 lets the wait for the reply run without limit.
			httpUrlConnection.setReadTimeout(0);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			
		    if(username!=null && password !=null){
		    	String happyString = username+":"+password;
		    	byte[] encodeBytes = Base64.encode(happyString.getBytes(), Base64.NO_WRAP);
		    	httpUrlConnection.setRequestProperty("Authorization",   "Basic "+new String(encodeBytes,"UTF-8")); 
		    }
			
			
			httpUrlConnection.setRequestProperty("Content-Length", uplodadFileSizeString);
			httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			httpUrlConnection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			httpUrlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36");
			httpUrlConnection.setRequestProperty("Upgrade-Insecure-Requests","1");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Cache-Control","max-age=0");
			httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+ BOUNDARY);
			
			OutputStream output = new BufferedOutputStream(httpUrlConnection.getOutputStream());
	
			output.write(headBytes);
	
			// The stream from createInputStream is limited to the asset's own range, so it yields
			// exactly getLength bytes.
			InputStream inputStream=afd.createInputStream();
			try {
			
			byte[] byteBuf = new byte[1024];
			
			int readSize;
			while ((readSize=inputStream.read(byteBuf)) > -1) {
				 output.write(byteBuf, 0, readSize);			  
			}
						
			} finally {
	        inputStream.close();
			}
			// The descriptor is closed once its stream is drained. If anything throws before
			// this point, the finally block below closes it.
			afd.close();
	
	        // The trailer must follow the last asset byte, after the asset stream is done.
	        output.write(endBytes);
			output.flush();
			output.close();

			int responseCode= httpUrlConnection.getResponseCode();
			Globals.debug(Globals.TAG, "HttpNetUtil--sendFileToServier responseCode="+responseCode);
			// A 401 gives the marker string; other error codes throw from getInputStream and leave
			// result null.
			if(responseCode==401){
				result="authorizationFail";
			}else{
				InputStream inpu = decodedStream(httpUrlConnection, httpUrlConnection.getInputStream());
				String stringFromInputStream = FileUtil.getStringFromInputStream(inpu);
				if(inpu!=null) inpu.close();
				result=stringFromInputStream;
			}
		} catch (Exception e) {
			// Unlike uploadFileToServer, failures here are logged through Globals.LogExec.
			Globals.LogExec(Globals.TAG,"NetStreamRalinkClient--sendFileToServier",e);
		}finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Globals.debug(Globals.TAG, "HttpNetUtil--sendFileToServier res:"+result);
		return result;
	}
	
	/**
	 * Sends the same asset upload as sendFileToServier, but writes the HTTP request by hand over a
	 * plain TCP socket, with Connection: close. The raw reply, status line and headers included,
	 * is only logged. Nothing is returned, and failures are logged through Globals.LogExec.
	 */
	public static void uploadFromBySocket(Context context,  String urlStr,String filename,String username,String password){
		Globals.debug(Globals.TAG, "HttpNetUtil--uploadFromBySocket filename="+filename+",urlStr="+urlStr);
		Socket socket=null;
		AssetFileDescriptor afd=null;
		try {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("--");
			String BOUNDARY = "-----------------" + "WebKitFormBoundaryqDCqkFT05goTYelB";
			strBuf.append(BOUNDARY);
			strBuf.append("\r\n");
			strBuf.append("Content-Disposition: form-data; name=\"file\"; filename=\""+ filename + "\"" + "\r\n");
		    strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
			
			String endInfoString= "\r\n--" + BOUNDARY + "--\r\n";
			Globals.debug(Globals.TAG, "HttpNetUtil--uploadFromBySocket strBuf:"+strBuf+",endInfoString="+endInfoString);
			byte[] headByte = strBuf.toString().getBytes("UTF-8");
			byte[] endByte = endInfoString.getBytes("UTF-8");
			AssetManager assets = context.getAssets();
			afd= assets.openFd(filename);
			
			// The declared length is asset bytes plus header and trailer bytes, as in the other
			// uploads.
			long uplodadFileSize = afd.getLength() + headByte.length + endByte.length;
			String uplodadFileSizeString = String.valueOf(uplodadFileSize);
			Globals.debug(Globals.TAG, "HttpNetUtil--uploadFromBySocket uplodadFileSize:"+uplodadFileSizeString);
			URL url = new URL(urlStr);
			
			// A URL with no explicit port reports -1, so the scheme's default port is used
			// instead, 80 for http.
			socket=new Socket(url.getHost(),url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
			// A timeout of 0 means reading the reply blocks until the server sends data or closes.
			socket.setSoTimeout(0);
			OutputStream sockOut = socket.getOutputStream();

			// With autoflush on, each println pushes its line out at once. The body is then
			// written straight to sockOut, so the headers reach the socket first and in order.
			PrintStream printStream = new PrintStream(sockOut, true, "UTF-8");

			// The full URL is sent as the request target, and each println ends its line with the
			// system line separator.
			printStream.println("POST " + urlStr + " HTTP/1.1");
			// Host carries the port only when the URL names one, as in host:8080; otherwise the
			// bare host is sent.
			printStream.println("Host: " + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort()));
			printStream.println("Accept-Encoding:" + "gzip, deflate");
			printStream.println("Accept:" + "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			printStream.println("User-Agent:" + "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36");
			printStream.println("Upgrade-Insecure-Requests:"+ "1");
			printStream.println("Connection:"+ "close");
			printStream.println("Cache-Control:" + "max-age=0");
			printStream.println("Content-Length: " + uplodadFileSizeString);
			printStream.println("Accept: "+ "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			printStream.println("Content-Type: multipart/form-data; "+ "boundary=" + BOUNDARY);
            if(username!=null && password !=null){
		    	String happyString = username+":"+password;
		    	byte[] encodeBytes = Base64.encode(happyString.getBytes(), Base64.NO_WRAP);
		    	printStream.println("Authorization"+":"+   "Basic "+new String(encodeBytes,"UTF-8")); 
            }
            // The empty line ends the header block; everything after it is the body counted by
            // Content-Length.
            printStream.println();
				
			InputStream inputStream = afd.createInputStream();
			try {
			// The part header goes out through sockOut directly, after the autoflushed request
			// headers.
			sockOut.write(headByte);

			int readcount = 1024;
			byte[] buf = new byte[readcount];
			int sum = 0;
			while ((sum = inputStream.read(buf)) != -1) {
				sockOut.write(buf, 0, sum);
			}

			// The trailer is written inside the try so it follows the last asset chunk; the
			// finally closes the asset stream even if a write fails.
			sockOut.write(endByte);
			} finally {
			inputStream.close();
			}
			afd.close();
			sockOut.flush();

			// Connection: close was requested, so the server is expected to end the stream after
			// its reply; the text is only logged.
			InputStream sockIn = socket.getInputStream();
			String stringFromInputStream = FileUtil.getStringFromInputStream(sockIn);
			Globals.debug(Globals.TAG, "HttpNetUtil--uploadFromBySocket stringFromInputStream:"+stringFromInputStream);
		} catch (Exception e) {
			Globals.LogExec(Globals.TAG,"HttpNetUtil--uploadFromBySocket",e);
		}finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing the socket also closes its input and output streams, so sockOut and sockIn
			// need no separate close.
			if(null!=socket){
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
   
}
