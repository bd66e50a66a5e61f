/*
 * Sends SOAP 1.1 requests with kSOAP to endpoints whose addresses are read from Android string
 * resources. Each public callFromweb* method runs one private getWebservice* method, stores the
 * returned Msg in msg, and returns true only for SUCCEED. On success the first property of the
 * response body is saved as a string in xmlString, which callers read through getXmlString.
 * toString turns the last stored Msg into a Chinese message, so it needs at least one call first.
 * msg and xmlString live on the instance and are overwritten by each call.
 */
package cn.com.ixvelor.webservices;

import android.content.Context;

import cn.com.ixvelor_suishoupai.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class webservice {
	public static enum Msg{XML_ERROR,NET_ERROR,METHOD_ERROR,URLISNULL_ERROR,PARA_ERROR,IO_ERROR,SUCCEED};//xml解析错误类型、网络错误
	/**
	 * Null until one of the call methods runs; toString switches on it and throws a
	 * NullPointerException before that.
	 */
	private Msg msg;  //框内传递信息
	/**
	 * Used only to read the endpoint addresses from string resources.
	 */
	private Context m_aActivity = null;
	/**
	 * Only a successful call changes this, so after a failed call it still holds the previous
	 * response, or "" if none has succeeded.
	 */
	private String xmlString = "";
	private String serverip = "";

	public String getXmlString(){//暴露值给外界
		return xmlString;
	}

	public webservice(Context activity) {
		m_aActivity = activity;
	}

	

	//对各种异常错误信息的输出
	public String toString(){
		// METHOD_ERROR maps to the empty string, the same text as this default.
		String result="";
		switch(msg){
		case XML_ERROR:
			result="XML解析错误";
			break;
		case NET_ERROR:
			result="网络错误";
			break;
		case METHOD_ERROR: //调用方法错误
			result="" ;
			break;
		case URLISNULL_ERROR:
			result="接口地址不存在" ;
			break;
		case PARA_ERROR:
			result="接口参数不准确" ;
			break;
		case IO_ERROR:
			result="请检查服务是否正常" ;
			break;		
		case SUCCEED:
			result="准确" ;
			break;		
		}
		return result;
	}
	
	/**
	 * Same flow as callFromweb, but the address comes from the webservice_other resource.
	 */
	public boolean callFromwebOther(String method,String[] para,String[] paravalues){	
		boolean result=false;
		msg=getWebserviceOther(method,para,paravalues);
		switch(msg){
		case SUCCEED:
			result=true;
			break;
		default: //调用方法错误
			result=false;
			break;
		}
		return result;
	}
	
	/**
	 * If para or paravalues is null, no request is sent and the result is false with msg set to
	 * PARA_ERROR.
	 */
	public boolean callFromweb(String method,String[] para,String[] paravalues){	
		boolean result=false;
		msg=getWebservice(method,para,paravalues);
		switch(msg){
		case SUCCEED:
			result=true;
			break;
		default: //调用方法错误
			result=false;
			break;
		}
		return result;
	}
	
	/**
	 * Unlike callFromweb there is no null check; type and paramsXml are sent as the only two
	 * request properties.
	 */
	public boolean callFromwebPic(String method,String type,String paramsXml){
		boolean result=false;
		msg=getWebservicePic(method,type,paramsXml);
		switch(msg){
		case SUCCEED:
			result=true;
			break;
		default: //调用方法错误
			result=false;
			break;
		}
		return result;
	}
	
	/**
	 * The tel argument is sent under the property name "paramsXml", next to type, count and page.
	 */
	public boolean callFromwebWybl(String method,String type,String tel,int count,int page){
		boolean result=false;
		msg=getWebserviceWybl(method,type,tel,count,page);
		switch(msg){
		case SUCCEED:
			result=true;
			break;
		default: //调用方法错误
			result=false;
			break;
		}
		return result;
	}
	
	/**
	 * Same as callFromwebWybl except that tel is sent under the property name "tel".
	 */
	public boolean callFromwebIntegarl(String method,String type,String tel,int count,int page){
		boolean result=false;
		msg=getWebserviceIntegarl(method,type,tel,count,page);
		switch(msg){
		case SUCCEED:
			result=true;
			break;
		default: //调用方法错误
			result=false;
			break;
		}
		return result;
	}
	
	//使用kSOAP调用WebService接口
	private Msg getWebservice(String method,String[] para,String[] paravalues){
		// The same resource string serves as the SOAP namespace and, with "?wsdl" appended, as the
		// transport address.
		String webserviceUrl = m_aActivity.getString(R.string.webservice_url);
		// A null array returns PARA_ERROR without any network call.
		if(para!=null&&paravalues!=null){
			SoapObject request = new SoapObject(webserviceUrl,method);//命名空间、方法名
			// para drives the loop; if paravalues is shorter, an ArrayIndexOutOfBoundsException
			// escapes this method, because the loop is outside the try blocks.
			for(int i=0;i<para.length;i++){     
				request.addProperty(para[i], paravalues[i]);//添加参数值
			}
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11); // SOAP Envelope 版本
			
			envelope.bodyOut = request;
			int timeOut=60000;
			MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(webserviceUrl+"?wsdl",timeOut);
			
			androidHttpTransport.debug=true;
			
			try { //调用失败
				// The SOAP action is passed as null.
				androidHttpTransport.call(null,envelope);
			} catch (IOException e) {
				return Msg.IO_ERROR;
			} catch (XmlPullParserException e) {
				return Msg.XML_ERROR;	
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{ //调用成功
				// If bodyIn is null, is not a SoapObject, or has no property 0, the exception is
				// caught and METHOD_ERROR is returned. Only the first property is kept, as a
				// string.
				SoapObject o = (SoapObject) envelope.bodyIn;
				xmlString = o.getProperty(0).toString();
				return Msg.SUCCEED;
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when reading the response threw.
			return  Msg.METHOD_ERROR;
		} else return Msg.PARA_ERROR;
	}
	
	//使用kSOAP调用WebService接口
	private Msg getWebserviceOther(String method,String[] para,String[] paravalues){
		// Apart from this resource, the method follows the same steps as getWebservice.
		String webserviceUrl = m_aActivity.getString(R.string.webservice_other);
		if(para!=null&&paravalues!=null){
			SoapObject request = new SoapObject(webserviceUrl,method);
			for(int i=0;i<para.length;i++){     
				request.addProperty(para[i], paravalues[i]);//添加参数值
			}
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11); // SOAP Envelope 版本
			
			envelope.bodyOut = request;
			int timeOut=60000;
			MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(webserviceUrl+"?wsdl",timeOut);
			
			androidHttpTransport.debug=true;
			
			try { //调用失败
				androidHttpTransport.call(null,envelope);
			} catch (IOException e) {
				return Msg.IO_ERROR;
			} catch (XmlPullParserException e) {
				return Msg.XML_ERROR;	
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{ //调用成功
				SoapObject o = (SoapObject) envelope.bodyIn;
				xmlString = o.getProperty(0).toString();
				return Msg.SUCCEED;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return  Msg.METHOD_ERROR;
		} else {
			return Msg.PARA_ERROR;
		}
	}
	
	/**
	 * 提交图片信息
	 */
	private Msg getWebservicePic(String method,String type,String paramsXml){
		// There is no null check here, so null arguments go straight into addProperty.
		String webserviceUrl = m_aActivity.getString(R.string.webservice_url);
		SoapObject request = new SoapObject(webserviceUrl,method);
		
		request.addProperty("type", type);
		request.addProperty("paramsXml", paramsXml);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); // SOAP Envelope 版本
		
		envelope.bodyOut = request;
		int timeOut=60000;
		MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(webserviceUrl+"?wsdl",timeOut);
		
		androidHttpTransport.debug=true;
		
		try { //调用失败
			androidHttpTransport.call(null,envelope);
		} catch (IOException e) {
			return Msg.IO_ERROR;
		} catch (XmlPullParserException e) {
			return Msg.XML_ERROR;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try{ //调用成功
			SoapObject o = (SoapObject) envelope.bodyIn;
			xmlString = o.getProperty(0).toString();
			return Msg.SUCCEED;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  Msg.METHOD_ERROR;
	}
	
	private Msg getWebserviceWybl(String method,String type,String tel,int count, int page){
		String webserviceUrl = m_aActivity.getString(R.string.webservice_url);
		SoapObject request = new SoapObject(webserviceUrl,method);
		
		request.addProperty("type", type);
		// The phone value goes out under "paramsXml", not "tel" as in getWebserviceIntegarl.
		request.addProperty("paramsXml", tel);
		// count and page are added as int values, not strings.
		request.addProperty("count", count);
		request.addProperty("page", page);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); // SOAP Envelope 版本
		
		envelope.bodyOut = request;
		int timeOut=60000;
		MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(webserviceUrl+"?wsdl",timeOut);
		
		androidHttpTransport.debug=true;
		
		try { //调用失败
			androidHttpTransport.call(null,envelope);
		} catch (IOException e) {
			return Msg.IO_ERROR;
		} catch (XmlPullParserException e) {
			return Msg.XML_ERROR;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try{ //调用成功
			SoapObject o = (SoapObject) envelope.bodyIn;
			xmlString = o.getProperty(0).toString();
			return Msg.SUCCEED;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  Msg.METHOD_ERROR;
	}
	
	private Msg getWebserviceIntegarl(String method,String type,String tel,int count, int page){
		String webserviceUrl = m_aActivity.getString(R.string.webservice_url);
		SoapObject request = new SoapObject(webserviceUrl,method);
		
		request.addProperty("type", type);
		// Apart from this property name, the request matches getWebserviceWybl.
		request.addProperty("tel", tel);
		request.addProperty("count", count);
		request.addProperty("page", page);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); // SOAP Envelope 版本
		
		envelope.bodyOut = request;
		int timeOut=60000;
		MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(webserviceUrl+"?wsdl",timeOut);
		
		androidHttpTransport.debug=true;
		
		try { //调用失败
			androidHttpTransport.call(null,envelope);
		} catch (IOException e) {
			return Msg.IO_ERROR;
		} catch (XmlPullParserException e) {
			return Msg.XML_ERROR;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try{ //调用成功
			SoapObject o = (SoapObject) envelope.bodyIn;
			xmlString = o.getProperty(0).toString();
			return Msg.SUCCEED;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  Msg.METHOD_ERROR;
	}

}
