/*
 * Holds one GPS sample: position, elevation, speed, angle, the raw source line, telemetry and GPS
 * timestamps, distances within the session and within the lap, and flags for finish line, split
 * point and selection. The stored telemetry time stays unshifted, while getTelemetry_time adds the
 * global GPS offset from DanasDataStructure on every read.
 */
package i2m.DataStructure.danasDataStructure;

public class DanasGPSData {

  private double lat                = 0.0;
  private double lon                = 0.0;
  private String orig_gps_line      = "";

  private double elev               = 0.0;
  private double speed              = 0.0;
  private double telemetry_time     = 0.0;
  /**
   * The only field that starts as null; toString prints "null" until it is set.
   */
  private String gps_time           = null;

  private boolean finishLine        = false;
  private boolean splitPoint        = false;
  private boolean selected          = false;

  private double  distance          = 0.0; // distance of sample in whole session
  private double  distanceLap       = 0.0; // distance of sample in current lap

  private double angle=0.0;

  public DanasGPSData() {

  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  /**
   * The angle is stored as given, with no unit conversion or range normalisation.
   */
  public void setAngle(double angolo){
	    this.angle = angolo;
  }

  public double getAngle(){
	    return this.angle;
  }

  public double getLat() {
    return lat;
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double dist) {
    this.distance = dist;
  }

  public double getDistanceLap() {
    return distanceLap;
  }

  public void setDistanceLap(double dist) {
    this.distanceLap = dist;
  }

  public void setLon(double lon) {
    this.lon = lon;
  }

  public double getLon() {
    return lon;
  }

  public void setFinishLine(boolean finishLine) {
    this.finishLine = finishLine;
  }

  public boolean isFinishLine() {
    return finishLine;
  }

  public void setSplitPoint(boolean splitPoint) {
    this.splitPoint = splitPoint;
  }

  public boolean isSplitPoint() {
    return splitPoint;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setElev(double elev) {
    this.elev = elev;
  }

  public double getElev() {
    return elev;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  public double getSpeed() {
    return speed;
  }

  public void setGps_time(String gps_time) {
    this.gps_time = gps_time;
  }

  public String getGps_time() {
    return gps_time;
  }

  public void setTelemetry_time(double tel) {
    telemetry_time = tel;
  }

  public double getTelemetry_time() {
	// return telemetry time including offset
    DanasDataStructure.getInstance();
    // The int offset is added on every call, e.g. a stored 12.5 with offset 3 returns 15.5; the
    // setter stores the raw value, so copying a get into a set adds the offset twice.
    int off = DanasDataStructure.getOffsetGps();
    return telemetry_time+off;
  }

  @Override
  public String toString() {
    // Prints the raw telemetry_time without the GPS offset, unlike getTelemetry_time.
    return "teltime: " + telemetry_time + " " + "lat: " + lat + " " + "lon: " + lon + " " + "gpstime: " + gps_time + " " + "speed: " + speed + " " + "elev: " + elev;
  }

  /**
   * @param orig_gps_line
   *          the orig_gps_line to set
   */
  public void setOrig_gps_line(String orig_gps_line) {
    this.orig_gps_line = orig_gps_line;
  }

  /**
   * @return the orig_gps_line
   */
  public String getOrig_gps_line() {
    return orig_gps_line;
  }

}
