/*
 * Parses a dotted IPv4 string into four octets and lists the other host addresses on the same /24
 * segment. The constructor validates the string through CheckIPAddress, which also fills the octet
 * array as it goes. getSegmentIps reads those octets, so it depends on that check having run
 * first. An invalid string leaves the stored text null and the octets all zero.
 */
package com.evmero.nettv.route.searchdevice;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 *     设备IP地址获取类
 */
public class IP
{
	/**
	 * Holds the string only when it passed validation; otherwise it stays null, and that null is
	 * what getIp returns.
	 */
	private String ip = null;
    private int[] IpAddr = new int[4];
   
 
    public IP(String IPStr)
    {
            if (CheckIPAddress(IPStr))
            {
            	ip = IPStr;
            }
            else
            {
                    IpAddr[0] = 0;
                    IpAddr[1] = 0;
                    IpAddr[2] = 0;
                    IpAddr[3] = 0;
            }
    }
   
    
    
    public boolean CheckIPAddress(String IPstr)
    {
            if (IPstr == null)
            {
                    return false;
            }
          
            StringTokenizer token = new StringTokenizer(IPstr, ".");
            int count = token.countTokens();
  
            if (count != 4) //   if the IPstr not like 192.168.0.68,the count != 4
            {
                    return false;
            }
            else
            //   if the IPstr lile 192.168.0.68,the count = 4.
            {
                    for (int i = 0; i < count; i++)
                    {
                            // A non-numeric token makes Integer.valueOf throw
                            // NumberFormatException, which is not caught here or in the
                            // constructor.
                            int val = Integer.valueOf(token.nextToken()).intValue(); //     get the every int value between ".".
                        if (val > 255 || val < 0)
                        //     int value should between 0~255
                            {
                                    return false;
                            }//     if int value between 0~255, put them into IpAddr[];
                            else{
                                    IpAddr[i] = val;
                            }
                    }
            }
            return true;
    }
   
    /*
     * get the device's  IP segment 
     * @return  list of ip   
     */
    public List<String> getSegmentIps()
    {
    	List<String> mList = new ArrayList<String>();
            for (int IP_addr = 1; IP_addr < 255; IP_addr++)
            {
                    if (IP_addr == IpAddr[3])
                    {
                            continue;
                    }
                    StringBuffer sb = new StringBuffer();
                    sb.append(Integer.toString(IpAddr[0])); sb.append(".");
                    sb.append(Integer.toString(IpAddr[1])); sb.append(".");
                    sb.append(Integer.toString(IpAddr[2])); sb.append(".");
                    sb.append(Integer.toString(IP_addr));
                    StringBuffer retip = new StringBuffer(sb.toString());
                    mList.add(new String(retip));
            }
            return mList;
    }
    
    public String getIp(){
    	return ip;
    }
    
    
    
}
