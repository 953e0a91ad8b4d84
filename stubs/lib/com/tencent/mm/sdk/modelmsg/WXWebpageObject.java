// Stand-in for the old WeChat SDK's WXWebpageObject: a shared web page address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
