/* Stand-in for the Yuntongxun ECSDK's im.ECFileMessageBody (the SDK is not served by any registry): a file
   attachment. Sending uploads the file at the local url to the IM server and fills in the remote url; a
   received body has the remote url (http://server/im/file/...) and gets a local url when downloaded. */
package com.yuntongxun.ecsdk.im;

public class ECFileMessageBody extends ECMessageBody {

    String fileName;
    String fileExt;
    String localUrl;
    String remoteUrl;
    long length;

    public ECFileMessageBody() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{fileName=" + fileName + ", fileExt=" + fileExt + ", localUrl="
                + localUrl + ", remoteUrl=" + remoteUrl + ", length=" + length + "}";
    }
}
