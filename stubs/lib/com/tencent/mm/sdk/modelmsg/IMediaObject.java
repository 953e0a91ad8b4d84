// Stand-in for the old WeChat SDK's IMediaObject: the content type a WXMediaMessage carries (here a web page).
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
