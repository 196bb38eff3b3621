/*
 * Holds one line's speed figures: the probe speed against the line host, and the download speeds
 * measured before and after the VPN connects, with the URLs used for each. The tester fills an
 * instance through its setters. compareTo orders instances so that sorting a list puts the fastest
 * after-VPN speed first.
 */
package cc.caltevo.major.alienUI.speedtest;

import android.support.annotation.NonNull;

/**
 * Implements raw Comparable, so compareTo casts its argument and throws ClassCastException for any
 * object that is not a LineSpeedResult.
 */
public class LineSpeedResult implements Comparable {
    private String host;
    private String lineName;
    private String probeUrl;
    private String beforeDownloadUrl;
    private String afterDownloadUrl;
    private int sampleCount;
    private int successCount;
    private int lossCount;
    private double probeSpeed;
    private double speedBeforeVpn;
    private double speedAfterVpn;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareBySpeedAfter((LineSpeedResult)o);
    }

    public LineSpeedResult(String host, String lineName) {
        this.host = host;
        this.lineName = lineName;
    }

    /**
     * Gives the line name, then a CRLF break, then the before and after speeds in KB/s, as one
     * display string.
     */
    public String describe() {
        return lineName + "\r\n     开启前" + speedBeforeVpn + "KB/s  开启后" + speedAfterVpn + "KB/s";
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setProbeUrl(String probeUrl) {
        this.probeUrl = probeUrl;
    }

    public String getHost() {
        return host;
    }

    public String getProbeUrl() {
        return probeUrl;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineName() {
        return lineName;
    }

    public void setBeforeDownloadUrl(String beforeDownloadUrl) {
        this.beforeDownloadUrl = beforeDownloadUrl;
    }

    public String getBeforeDownloadUrl() {
        return beforeDownloadUrl;
    }

    public void setAfterDownloadUrl(String afterDownloadUrl) {
        this.afterDownloadUrl = afterDownloadUrl;
    }

    public String getAfterDownloadUrl() {
        return afterDownloadUrl;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public double getProbeSpeed() {
        return probeSpeed;
    }

    public void setProbeSpeed(double probeSpeed) {
        this.probeSpeed = probeSpeed;
    }

    public double getSpeedBeforeVpn() {
        return speedBeforeVpn;
    }

    public void setSpeedBeforeVpn(double speedBeforeVpn) {
        this.speedBeforeVpn = speedBeforeVpn;
    }

    public double getSpeedAfterVpn() {
        return speedAfterVpn;
    }

    public void setSpeedAfterVpn(double speedAfterVpn) {
        this.speedAfterVpn = speedAfterVpn;
    }

    public int getLossCount() {
        return lossCount;
    }

    public void setLossCount(int lossCount) {
        this.lossCount = lossCount;
    }

    /**
     * Sorts in descending order by after-VPN speed. For example, 300 against 200 gives res 100,
     * which returns -1, so the 300 line comes first. Equal speeds return 0.
     */
    public int compareBySpeedAfter(@NonNull LineSpeedResult result){
        double res = this.speedAfterVpn - result.getSpeedAfterVpn();
        return res > 0 ? -1 : ((res == 0) ? 0 : 1);
    }
}
