/*
 * Builds the whole form in the constructor. One query reads calc_control; rows are grouped into a
 * new Formpage whenever the page column changes, and each row goes to newControl, which picks a
 * Control subclass by the type column. Every Control reads the shared columns from the same cursor
 * row, subclasses add their own, and Listbox and Outputbox run a further query through rows for
 * their child tables. After construction the document only returns what it read.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A calculator document: form pages of controls read from the book's calc_control table (with
 * calc_listitem for list boxes and calc_param for output boxes). Pages are numbered from 0 in the
 * order of their page column, and controls on a page by their position column.
 */
public class CalculatorDocument extends Document {

	/** Kind of a control; i is the code in calc_control.type. */
	public enum ControlType {
		/**
		 * newControl matches these codes against the type column.
		 */
		ctUndefined(0), ctLabelbox(1), ctCheckbox(2), ctEditbox(3), ctImprovedEditbox(4),
		ctHeightbox(5), ctWeightbox(6), ctListbox(7), ctDatebox(8), ctTimebox(9), ctOutputbox(10);

		public int i;

		ControlType(int i) {
			this.i = i;
		}
	}

	/** Bits of calc_control.flags; i is the bit mask. */
	public enum ControlFlags {
		/**
		 * Masks combine: flags 0x11 means cfLeftLabelBold and cfNewLine; test a flag with
		 * GetFlags() & i.
		 */
		cfLeftLabelBold(0x1), cfLeftLabelAlignRight(0x2), cfRightLabelBold(0x4),
		cfRightLabelAlignRight(0x8), cfNewLine(0x10), cfValidWhenEmpty(0x20), cfHasValue(0x40),
		cfListboxSelectedIsLabel(0x80), cfHeightboxShowMeters(0x100), cfWeightboxShowGrams(0x200);

		public int i;

		ControlFlags(int i) {
			this.i = i;
		}
	}

	private Vector<Formpage> formpages_ = new Vector<Formpage>();

	public CalculatorDocument(DocumentId documentId) {
		super(documentId);
		// ORDER BY page, position is what lets the loop below group rows by page in one pass.
		Cursor c = SQLiteImpl.executeRequest("SELECT * FROM calc_control WHERE document_id=? ORDER BY page, position;",
				new String[] { String.valueOf(documentId.packedId) });
		// A null cursor leaves the document with no pages.
		if (c == null)
			return;
		int lastPage = 0;
		Formpage page = null;
		while (c.moveToNext()) {
			int p = c.getInt(c.getColumnIndex("page"));
			// page == null starts the first page even when its number equals the initial lastPage
			// of 0. Page numbers 3, 3, 5 give two Formpages, at indexes 0 and 1, so gaps in the
			// numbering close up.
			if (page == null || p != lastPage) {
				page = new Formpage();
				formpages_.add(page);
				lastPage = p;
			}
			page.controls_.add(newControl(c));
		}
		c.close();
	}

	public int formpageCount() {
		return formpages_.size();
	}

	public Formpage formpageAtIndex(int index) {
		return formpages_.get(index);
	}

	/**
	 * Unknown codes become a plain ctUndefined Control. Date and time boxes are plain Controls
	 * that keep their own type.
	 */
	private static Control newControl(Cursor c) {
		int type = c.getInt(c.getColumnIndex("type"));
		if (type == ControlType.ctLabelbox.i) return new Labelbox(c);
		if (type == ControlType.ctCheckbox.i) return new Checkbox(c);
		if (type == ControlType.ctEditbox.i) return new Editbox(c);
		if (type == ControlType.ctImprovedEditbox.i) return new ImprovedEditbox(c);
		if (type == ControlType.ctHeightbox.i) return new Heightbox(c);
		if (type == ControlType.ctWeightbox.i) return new Weightbox(c);
		if (type == ControlType.ctListbox.i) return new Listbox(c);
		if (type == ControlType.ctDatebox.i) return new Control(c, ControlType.ctDatebox);
		if (type == ControlType.ctTimebox.i) return new Control(c, ControlType.ctTimebox);
		if (type == ControlType.ctOutputbox.i) return new Outputbox(c);
		return new Control(c, ControlType.ctUndefined);
	}

	public static class Formpage {
		private Vector<Control> controls_ = new Vector<Control>();

		public int controlCount() {
			return controls_.size();
		}

		public Control controlAtIndex(int index) {
			return controls_.get(index);
		}
	}

	/**
	 * Widths are percentages: GetWidth of the screen width, GetLWidth and GetRWidth of the
	 * control's width. GetHeight is in rows.
	 */
	public static class Control {
		private ControlType type_;
		private int width_, lwidth_, rwidth_, height_, flags_;
		private String llabel_, rlabel_;
		private int documentId_, page_, position_;

		/**
		 * The cursor must already point at a calc_control row; this constructor does not move it.
		 */
		Control(Cursor c, ControlType type) {
			type_ = type;
			documentId_ = c.getInt(c.getColumnIndex("document_id"));
			page_ = c.getInt(c.getColumnIndex("page"));
			position_ = c.getInt(c.getColumnIndex("position"));
			width_ = c.getInt(c.getColumnIndex("width"));
			lwidth_ = c.getInt(c.getColumnIndex("lwidth"));
			rwidth_ = c.getInt(c.getColumnIndex("rwidth"));
			height_ = c.getInt(c.getColumnIndex("height"));
			flags_ = c.getInt(c.getColumnIndex("flags"));
			llabel_ = text(c, "llabel");
			rlabel_ = text(c, "rlabel");
		}

		/** The text in column name, or "" when it is NULL. */
		static String text(Cursor c, String name) {
			String s = c.getString(c.getColumnIndex(name));
			return s == null ? "" : s;
		}

		/** Rows of the table name that belong to this control, in their position order. */
		Cursor rows(String name) {
			// name goes straight into the SQL text; the callers here pass only calc_listitem and
			// calc_param. position_ is matched against the control column.
			return SQLiteImpl.executeRequest("SELECT * FROM " + name + " WHERE document_id=? AND page=? AND control=? ORDER BY position;",
					new String[] { String.valueOf(documentId_), String.valueOf(page_), String.valueOf(position_) });
		}

		public ControlType GetType() { return type_; }
		public int GetWidth() { return width_; }
		public int GetLWidth() { return lwidth_; }
		public int GetRWidth() { return rwidth_; }
		public int GetHeight() { return height_; }
		public int GetFlags() { return flags_; }
		public String GetLLabel() { return llabel_; }
		public String GetRLabel() { return rlabel_; }
	}

	public static class Checkbox extends Control {
		Checkbox(Cursor c) { super(c, ControlType.ctCheckbox); }
	}

	/** A fixed text; its text is in calc_control.text. */
	public static class Labelbox extends Control {
		private String value_;
		Labelbox(Cursor c) {
			super(c, ControlType.ctLabelbox);
			value_ = text(c, "text");
		}
		public String GetValue() { return value_; }
	}

	/** A free-text edit box; its initial text (with cfHasValue) is in calc_control.text. */
	public static class ImprovedEditbox extends Control {
		private String value_;
		ImprovedEditbox(Cursor c) {
			super(c, ControlType.ctImprovedEditbox);
			value_ = text(c, "text");
		}
		public String GetValue() { return value_; }
	}

	/** A numeric edit box; its initial value (with cfHasValue) is in calc_control.value. */
	public static class Editbox extends Control {
		private double value_;
		/**
		 * Heightbox and Weightbox use the second constructor so they keep their own type.
		 */
		Editbox(Cursor c) { this(c, ControlType.ctEditbox); }
		Editbox(Cursor c, ControlType type) {
			super(c, type);
			value_ = c.getDouble(c.getColumnIndex("value"));
		}
		public double GetValue() { return value_; }
	}

	/** Units index in calc_control.units: 0 in, 1 cm, 2 m. */
	public static class Heightbox extends Editbox {
		private int units_;
		Heightbox(Cursor c) {
			super(c, ControlType.ctHeightbox);
			units_ = c.getInt(c.getColumnIndex("units"));
		}
		public int GetUnits() { return units_; }
	}

	/** Units index in calc_control.units: 0 lb, 1 kg, 2 g. */
	public static class Weightbox extends Editbox {
		private int units_;
		Weightbox(Cursor c) {
			super(c, ControlType.ctWeightbox);
			units_ = c.getInt(c.getColumnIndex("units"));
		}
		public int GetUnits() { return units_; }
	}

	/** Items from calc_listitem; the first selected item is calc_control.selected. */
	public static class Listbox extends Control {
		private int selected_;
		private Vector<String> texts_ = new Vector<String>();
		private Vector<Double> values_ = new Vector<Double>();
		Listbox(Cursor c) {
			super(c, ControlType.ctListbox);
			selected_ = c.getInt(c.getColumnIndex("selected"));
			Cursor items = rows("calc_listitem");
			if (items == null)
				return;
			// texts_ and values_ grow together, so index i in both refers to the same item.
			while (items.moveToNext()) {
				texts_.add(text(items, "text"));
				values_.add(items.getDouble(items.getColumnIndex("value")));
			}
			// If the query returns no cursor, the lists stay empty and GetItemCount is 0.
			items.close();
		}
		public int GetItemCount() { return texts_.size(); }
		public double GetValue(int index) { return values_.get(index); }
		public String GetText(int index) { return texts_.get(index); }
		public int GetSelectedItem() { return selected_; }
	}

	/**
	 * Shows the HTML of program calc_control.function, run on the parameters in calc_param.
	 */
	public static class Outputbox extends Control {
		/**
		 * Names the control (page_, control_) whose value is passed. type_ 0 numeric (property_ 0
		 * the value, 2 the unit coefficient), 1 boolean (property_ 1 whether the box is empty,
		 * otherwise the checkbox value), other types the list box text.
		 */
		public static class Param {
			public int control_, page_, type_, property_;
		}

		private int function_;
		private Vector<Param> params_ = new Vector<Param>();

		Outputbox(Cursor c) {
			super(c, ControlType.ctOutputbox);
			function_ = c.getInt(c.getColumnIndex("function"));
			Cursor rows = rows("calc_param");
			if (rows == null)
				return;
			while (rows.moveToNext()) {
				Param p = new Param();
				// param_page and param_control locate the control whose value is passed.
				p.page_ = rows.getInt(rows.getColumnIndex("param_page"));
				p.control_ = rows.getInt(rows.getColumnIndex("param_control"));
				p.type_ = rows.getInt(rows.getColumnIndex("type"));
				p.property_ = rows.getInt(rows.getColumnIndex("property"));
				params_.add(p);
			}
			// Closed after reading; a null cursor leaves the box with no parameters.
			rows.close();
		}
		public int GetFunction() { return function_; }
		public int GetParamCount() { return params_.size(); }
		public Param GetParam(int index) { return params_.get(index); }
	}
}
