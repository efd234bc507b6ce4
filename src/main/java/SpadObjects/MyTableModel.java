package SpadObjects;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the admin screens: null rows give an empty table; a column holding Booleans
 * shows and edits as a tick box, the other cells are read-only.
 */
public class MyTableModel extends DefaultTableModel {

	public MyTableModel(Object[][] rows, String[] columnNames) {
		super(rows, columnNames);
	}

	/**
	 * Row 0 sets the column's type for every row; an empty table gives Object.
	 */
	public Class getColumnClass(int column) {
		return getRowCount() == 0 ? Object.class : getValueAt(0, column).getClass();
	}

	/**
	 * Only Boolean, tick-box, columns are editable.
	 */
	public boolean isCellEditable(int row, int column) {
		return getColumnClass(column) == Boolean.class;
	}
}
