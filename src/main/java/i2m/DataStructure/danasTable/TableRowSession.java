/*
 * Holds one row of the session table as plain fields, which MyTableModelSession reads and writes
 * through the getters and setters. The full constructor stores every value it is given. The short
 * constructor marks the row selected, picks a random colour, leaves the video icon null and loads
 * the settings icon through GraphicUtils.
 */
package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasUtils.GraphicUtils;

import java.awt.Color;

import javax.swing.ImageIcon;

public class TableRowSession {
	private Boolean sel;
	private String filename;
	private String date;
	private String start;
	private String elapsed;
	private String best;
	private ImageIcon impos;
	private double distance;
	private Integer session;
	private Integer laps;
	private Color color;
	private ImageIcon video;
	
	public TableRowSession(){}
	/**
	 * setSel unboxes b, so passing a null b throws NullPointerException.
	 */
	public TableRowSession(Boolean b,Integer ses,String file,  
			String date, String start, String elaps,double dis, 
			Integer laps, String best, Color col,ImageIcon video,ImageIcon impos){
		//setta valori
		setSel(b);
		setCol(col);
		setBest(best);
		setDate(date);
		setDistance(dis);
		setElapsed(elaps);
		setFile(file);
		setLaps(laps);
		setSession(ses);
		setStart(start);
		setVideo(video);
		setImpos(impos);
	}
	
	public TableRowSession(Integer ses,String file,  String date, 
			String start, String elaps, double dis, Integer laps, String best){
		// Rows built this way start selected.
		setSel(new Boolean(true));
		setCol(getRandomColor());
		setBest(best);
		setDate(date);
		setDistance(dis);
		setElapsed(elaps);
		setFile(file);
		setLaps(laps);
		setSession(ses);
		setStart(start);
		setVideo(null);
		ImageIcon settIcon = GraphicUtils.createImageIcon("/i2m/DataStructure/img/settings.gif");
		setImpos(settIcon);
	}

	
	/**
	 * Ritorna un colore casuale
	 * @return colore
	 */
	private Color getRandomColor() {
		// Each channel is Math.random() times 256, truncated, so it falls between 0 and 255, the
		// range Color accepts.
		return new Color((int)(Math.random()*256),(int)(Math.random()*256),(int)(Math.random()*256));
	}
	
	public ImageIcon getVideo() {
		return video;
	}
	public void setVideo(ImageIcon video) {
		this.video = video;
	}
	
	/**
	 * sel is stored boxed. After the no-argument constructor it is null, so setSel must be called
	 * before isSel, which unboxes it.
	 */
	public void setSel(boolean sel) {
		this.sel = sel;
	}
	public boolean isSel() {
		return sel;
	}
	public Boolean getSel(){
		return sel;
	}
	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}
	public String getElapsed() {
		return elapsed;
	}
	public void setBest(String best) {
		this.best = best;
	}
	public String getBest() {
		return best;
	}
	public void setCol(Color col,int sid) {
		this.color = col;
	}
	public void setCol(Color col) {
		this.color = col;
	}
	public Color getCol() {
		return color;
	}
	public void setLaps(Integer laps) {
		this.laps = laps;
	}
	public Integer getLaps() {
		return laps;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getStart() {
		return start;
	}
	public void setSession(Integer session) {
		this.session = session;
	}
	public Integer getSession() {
		return session;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	/**
	 * The value is a primitive and defaults to 0.0 when no constructor sets it.
	 */
	public double getDistance() {
		return distance;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public void setFile(String file) {
		this.filename = file;
	}
	public String getFile() {
		return filename;
	}
	public void setImpos(ImageIcon impos) {
		this.impos = impos;
	}
	public ImageIcon getImpos() {
		return impos;
	}
	
}
