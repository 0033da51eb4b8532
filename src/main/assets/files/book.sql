-- Schema of a book database, <book folder>/database/sqlite.db, which pelsaTra.iface.vReader reads.
-- Document ids are packed: the type code (DocumentId.DocumentType) in the top byte, so
-- 16777217 = 0x01000001 is rich-text document 1 and 184549441 = 0x0B000041 is image 1/01.
-- Each statement ends with ";" at the end of a line, and comments hold no semicolon.

-- One row: the book title and its About, License and Disclaimer HTML.
CREATE TABLE book (title TEXT, about TEXT, license TEXT, disclaimer TEXT);

-- Modules. image_path is appended to the book folder, so it starts with "/".
-- When any row has a sort_order, modules and index entries keep their stored order.
CREATE TABLE module (module_id INTEGER PRIMARY KEY, name TEXT NOT NULL, image_path TEXT, sort_order INTEGER);

-- Indexes of a module (ids up to 4095), listed in index_id order.
CREATE TABLE module_index (index_id INTEGER PRIMARY KEY, module_id INTEGER NOT NULL, title TEXT);

-- Index entries, one row per target document: an entry with several targets repeats its
-- position and title on each row.
CREATE TABLE index_entry (index_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT NOT NULL, document_id INTEGER NOT NULL);

-- Documents of every type. image_id is the packed image id an image document shows.
CREATE TABLE document (document_id INTEGER PRIMARY KEY, docref TEXT, title TEXT, image_id INTEGER);

-- Sections of rich-text and algorithm documents in position order. An algorithm end shows the
-- sections whose min and max (when not NULL) hold the score. expanded = 1 opens it at first.
CREATE TABLE section (document_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT, html TEXT, min INTEGER, max INTEGER, expanded INTEGER);

-- Entries of an index document, each with an href "<document_id>[#anchor]".
CREATE TABLE index_document_entry (document_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT, href TEXT NOT NULL);

-- The search word index: each lowercased word of a document with that document's id.
CREATE TABLE concordance (word TEXT NOT NULL, document_id INTEGER NOT NULL);

-- =====================================================================================
-- Calculator documents (type dtCalculatorDocument), read by CalculatorDocument and CalculatorEngine.
-- A calculator shows form pages of controls: page numbers its pages from 0, position the controls
-- of a page from 0. An output box shows the HTML of a program of the book, run on the values of
-- the inputs that its calc_param rows name by (param_page, param_control).
-- =====================================================================================

-- The controls of a calculator. type: 1 label, 2 checkbox, 3 numeric edit box, 4 text edit box,
-- 5 height, 6 weight, 7 list box, 8 date, 9 time, 10 output box.
-- width is a percent of the screen width, lwidth and rwidth the percent of it that the left and
-- right labels take (0 for none), height the number of rows.
-- flags is the sum of: 1 left label bold, 2 left label right-aligned, 4 right label bold,
-- 8 right label right-aligned, 16 the control ends its line, 32 valid when empty,
-- 64 has an initial value, 128 the list box dialog is titled with its first selected item,
-- 256 height offers metres, 512 weight offers grams.
-- value is the initial number of an edit, height or weight box (with flag 64), text the text of a
-- label or the initial text of a text edit box (with flag 64). units: height 0 in, 1 cm, 2 m and
-- weight 0 lb, 1 kg, 2 g. selected is the item a list box selects at first, function the
-- calc_program an output box runs.
CREATE TABLE calc_control (document_id INTEGER NOT NULL, page INTEGER NOT NULL, position INTEGER NOT NULL, type INTEGER NOT NULL, width INTEGER NOT NULL DEFAULT 100, lwidth INTEGER NOT NULL DEFAULT 0, rwidth INTEGER NOT NULL DEFAULT 0, height INTEGER NOT NULL DEFAULT 1, flags INTEGER NOT NULL DEFAULT 0, llabel TEXT, rlabel TEXT, value REAL, text TEXT, units INTEGER, selected INTEGER, function INTEGER, PRIMARY KEY (document_id, page, position));

-- The items of a list box, which (page, control) names. value is the number an output reads.
CREATE TABLE calc_listitem (document_id INTEGER NOT NULL, page INTEGER NOT NULL, control INTEGER NOT NULL, position INTEGER NOT NULL, text TEXT NOT NULL, value REAL NOT NULL, PRIMARY KEY (document_id, page, control, position));

-- The arguments of an output box, which (page, control) names. position is the index in the
-- program's params array, (param_page, param_control) the input read.
-- type 0 is a number: property 0 its value, property 2 its unit coefficient (height in cm per
-- unit, weight in units per kg). Dates are days since 1904-01-01, times seconds since midnight.
-- type 1 is a boolean: property 1 whether an edit box is empty, otherwise the checkbox.
-- type 2 is the text of the selected list box item (or of a text edit box).
CREATE TABLE calc_param (document_id INTEGER NOT NULL, page INTEGER NOT NULL, control INTEGER NOT NULL, position INTEGER NOT NULL, param_page INTEGER NOT NULL, param_control INTEGER NOT NULL, type INTEGER NOT NULL, property INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (document_id, page, control, position));

-- The book's calculator programs: JavaScript run with the array params, where the value of its
-- last statement is the HTML the output box shows, for example
-- 'BMI ' + (params[0] / params[1] / Math.pow(params[2] * params[3] / 100, 2)).toFixed(1)
CREATE TABLE calc_program (function INTEGER PRIMARY KEY, source TEXT NOT NULL);
