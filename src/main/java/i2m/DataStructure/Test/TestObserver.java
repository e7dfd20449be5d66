/*
 * Registers itself as a change listener on the shared DanasDataStructure when constructed and, on
 * each notification, prints the event, its source, and the structure's current change, change
 * parameter and changed flag to standard output.
 */
package i2m.DataStructure.Test;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestObserver implements ChangeListener {
	public TestObserver() {
		DanasDataStructure.getInstance().addChangeListener(this);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		
		System.out.println("---------------------------------");
		System.out.println("CHANGE:\n" + e.toString());
		System.out.println("SOURCE:\n" + e.getSource().toString());
		System.out.println(ds.getChange().toString() + " - " + ds.getChangeParameter() + " - " + ds.isChanged());	
		

	}
}
