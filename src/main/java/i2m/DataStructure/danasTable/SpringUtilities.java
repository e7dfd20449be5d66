package i2m.DataStructure.danasTable;

import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for panels laid out with SpringLayout.
 */
public class SpringUtilities {

	/**
	 * Lays the first rows*cols components of parent out as a grid, filled row by row: each column
	 * is as wide as its widest component and each row as tall as its tallest one. The grid starts
	 * at (initialX, initialY), with xPad/yPad between cells and after the last ones.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		// Precondition: parent uses a SpringLayout, otherwise ClassCastException, and holds at
		// least rows*cols components. Any components beyond those are left alone.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring larghezza = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				larghezza = Spring.max(larghezza, vincoli(layout, parent, r * cols + c).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints v = vincoli(layout, parent, r * cols + c);
				v.setX(x);
				v.setWidth(larghezza);
			}
			// Example: initialX 6, widths 50 and 80, xPad 6. The columns start at 6 and 62, and
			// the right edge is at 148.
			x = Spring.sum(x, Spring.sum(larghezza, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring altezza = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				altezza = Spring.max(altezza, vincoli(layout, parent, r * cols + c).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints v = vincoli(layout, parent, r * cols + c);
				v.setY(y);
				v.setHeight(altezza);
			}
			y = Spring.sum(y, Spring.sum(altezza, Spring.constant(yPad)));
		}

		// The parent's east and south edges follow the final x and y, so its preferred size
		// includes the trailing padding.
		SpringLayout.Constraints contenitore = layout.getConstraints(parent);
		contenitore.setConstraint(SpringLayout.EAST, x);
		contenitore.setConstraint(SpringLayout.SOUTH, y);
	}

	private static SpringLayout.Constraints vincoli(SpringLayout layout, Container parent, int indice) {
		return layout.getConstraints(parent.getComponent(indice));
	}
}
