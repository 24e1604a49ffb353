/*
 * Stand-in of the spreadsheet script the app downloads from the "assets" bucket and sheet.html
 * loads: NorsavioSheetCore computes formulas (SUM, AVERAGE, COUNT, MAX, MIN over cells and ranges,
 * and a plain cell reference), writes a workbook as an .xlsx file (base64) and reads the sheets of
 * an .xlsx file back. In its plainest form: values, formulas, merges, sheet names; no styles or
 * images in the file.
 */
var NorsavioSheetCore = (function () {
    function colName(c) {
        var s = '';
        for (c++; c > 0; c = Math.floor((c - 1) / 26)) s = String.fromCharCode(65 + (c - 1) % 26) + s;
        return s;
    }

    function cellRef(r, c) {
        return colName(c) + (r + 1);
    }

    function parseRef(ref) {
        var m = /^([A-Z]+)(\d+)$/.exec(String(ref).toUpperCase().replace(/\$/g, ''));
        if (!m) return null;
        var c = 0;
        for (var i = 0; i < m[1].length; i++) c = c * 26 + m[1].charCodeAt(i) - 64;
        return {r: +m[2] - 1, c: c - 1};
    }

    /** The cell references of "A1", "A1:B3" or "B3:A1". */
    function expand(range) {
        var ends = range.split(':');
        var a = parseRef(ends[0]);
        var b = parseRef(ends[1] || ends[0]);
        if (!a || !b) return [];
        var refs = [];
        for (var r = Math.min(a.r, b.r); r <= Math.max(a.r, b.r); r++)
            for (var c = Math.min(a.c, b.c); c <= Math.max(a.c, b.c); c++) refs.push(cellRef(r, c));
        return refs;
    }

    var FUNCTIONS = {
        SUM: function (n) { return n.reduce(function (a, b) { return a + b; }, 0); },
        AVERAGE: function (n) { return n.length ? FUNCTIONS.SUM(n) / n.length : '#DIV/0!'; },
        COUNT: function (n) { return n.length; },
        MAX: function (n) { return n.length ? Math.max.apply(null, n) : 0; },
        MIN: function (n) { return n.length ? Math.min.apply(null, n) : 0; }
    };

    /** The value of a formula ("=SUM(A2:E5)", "=A1") on a sheet whose cells are {ref: {v, f}}. */
    function evaluate(cells, formula, seen) {
        seen = seen || {};
        var body = String(formula).replace(/^=/, '').trim().toUpperCase();
        var value = function (ref) {
            var cell = cells[ref];
            if (!cell) return '';
            if (cell.f) {
                if (seen[ref]) return '#REF!';
                seen[ref] = true;
                var v = evaluate(cells, cell.f, seen);
                delete seen[ref];
                return v;
            }
            return cell.v;
        };
        var call = /^([A-Z]+)\((.*)\)$/.exec(body);
        if (call) {
            if (!FUNCTIONS[call[1]]) return '#NAME?';
            var numbers = [];
            call[2].split(',').forEach(function (arg) {
                arg = arg.trim();
                var refs = /^[A-Z]+\d+(:[A-Z]+\d+)?$/.test(arg) ? expand(arg) : null;
                (refs ? refs.map(value) : [arg]).forEach(function (v) {
                    if (v !== '' && v !== null && !isNaN(v)) numbers.push(+v);
                });
            });
            return FUNCTIONS[call[1]](numbers);
        }
        if (parseRef(body)) return value(body);
        return '#NAME?';
    }

    /* ---- zip (stored entries on write; stored or deflated entries on read) ---- */

    var CRC_TABLE = (function () {
        var t = [];
        for (var n = 0; n < 256; n++) {
            var c = n;
            for (var k = 0; k < 8; k++) c = c & 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            t[n] = c >>> 0;
        }
        return t;
    })();

    function crc32(bytes) {
        var c = 0xFFFFFFFF;
        for (var i = 0; i < bytes.length; i++) c = CRC_TABLE[(c ^ bytes[i]) & 0xFF] ^ (c >>> 8);
        return (c ^ 0xFFFFFFFF) >>> 0;
    }

    function utf8(s) {
        return new TextEncoder().encode(s);
    }

    function zip(files) {
        var parts = [], central = [], offset = 0;
        var u16 = function (v) { return [v & 255, (v >>> 8) & 255]; };
        var u32 = function (v) { return [v & 255, (v >>> 8) & 255, (v >>> 16) & 255, (v >>> 24) & 255]; };
        files.forEach(function (f) {
            var name = utf8(f.name), data = utf8(f.text), crc = crc32(data);
            var head = [].concat(u16(20), u16(0x0800), u16(0), u16(0), u16(0), u32(crc), u32(data.length), u32(data.length), u16(name.length), u16(0));
            parts.push(new Uint8Array([].concat(u32(0x04034b50), head)), name, data);
            central.push(new Uint8Array([].concat(u32(0x02014b50), u16(20), head, u16(0), u16(0), u16(0), u32(0), u32(offset))), name);
            offset += 30 + name.length + data.length;
        });
        var size = central.reduce(function (a, p) { return a + p.length; }, 0);
        parts = parts.concat(central, [new Uint8Array([].concat(u32(0x06054b50), u16(0), u16(0), u16(files.length), u16(files.length), u32(size), u32(offset), u16(0)))]);
        var out = new Uint8Array(parts.reduce(function (a, p) { return a + p.length; }, 0));
        parts.reduce(function (at, p) { out.set(p, at); return at + p.length; }, 0);
        return out;
    }

    /** The entries of a zip as {name: Promise<text>}, read from its central directory. */
    function unzip(bytes) {
        var view = new DataView(bytes.buffer, bytes.byteOffset, bytes.byteLength);
        var end = bytes.length - 22;
        while (end >= 0 && view.getUint32(end, true) !== 0x06054b50) end--;
        if (end < 0) throw new Error('not a zip file');
        var entries = {};
        for (var i = 0, at = view.getUint32(end + 16, true); i < view.getUint16(end + 10, true); i++) {
            var method = view.getUint16(at + 10, true), size = view.getUint32(at + 20, true);
            var nameLength = view.getUint16(at + 28, true), local = view.getUint32(at + 42, true);
            var name = new TextDecoder().decode(bytes.subarray(at + 46, at + 46 + nameLength));
            var start = local + 30 + view.getUint16(local + 26, true) + view.getUint16(local + 28, true);
            var data = bytes.subarray(start, start + size);
            entries[name] = method === 0 ? Promise.resolve(new TextDecoder().decode(data))
                : new Response(new Blob([data]).stream().pipeThrough(new DecompressionStream('deflate-raw'))).text();
            at += 46 + nameLength + view.getUint16(at + 30, true) + view.getUint16(at + 32, true);
        }
        return entries;
    }

    /* ---- xlsx ---- */

    function esc(s) {
        return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }

    function sheetXml(sheet) {
        var rows = {};
        Object.keys(sheet.cells || {}).forEach(function (ref) {
            var p = parseRef(ref), cell = sheet.cells[ref];
            if (p && (cell.v !== '' && cell.v !== undefined || cell.f)) (rows[p.r] = rows[p.r] || []).push({c: p.c, ref: ref, cell: cell});
        });
        var xml = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
            + '<worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>';
        Object.keys(rows).map(Number).sort(function (a, b) { return a - b; }).forEach(function (r) {
            xml += '<row r="' + (r + 1) + '">';
            rows[r].sort(function (a, b) { return a.c - b.c; }).forEach(function (e) {
                var v = e.cell.f ? evaluate(sheet.cells, e.cell.f) : e.cell.v;
                var f = e.cell.f ? '<f>' + esc(String(e.cell.f).replace(/^=/, '')) + '</f>' : '';
                xml += v !== '' && !isNaN(v) ? '<c r="' + e.ref + '">' + f + '<v>' + v + '</v></c>'
                    : '<c r="' + e.ref + '" t="' + (f ? 'str' : 'inlineStr') + '">' + f + (f ? '<v>' + esc(v) + '</v>' : '<is><t>' + esc(v) + '</t></is>') + '</c>';
            });
            xml += '</row>';
        });
        xml += '</sheetData>';
        if (sheet.merges && sheet.merges.length) {
            xml += '<mergeCells count="' + sheet.merges.length + '">' + sheet.merges.map(function (m) {
                return '<mergeCell ref="' + m + '"/>';
            }).join('') + '</mergeCells>';
        }
        return xml + '</worksheet>';
    }

    /** The workbook (an array of sheets {name, cells, merges}) as an .xlsx file in base64. */
    function toXlsx(book) {
        var ns = 'http://schemas.openxmlformats.org/';
        var files = [{name: '[Content_Types].xml', text: '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
            + '<Types xmlns="' + ns + 'package/2006/content-types">'
            + '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
            + '<Default Extension="xml" ContentType="application/xml"/>'
            + '<Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/>'
            + book.map(function (s, i) {
                return '<Override PartName="/xl/worksheets/sheet' + (i + 1) + '.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/>';
            }).join('') + '</Types>'},
            {name: '_rels/.rels', text: '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
                + '<Relationships xmlns="' + ns + 'package/2006/relationships">'
                + '<Relationship Id="rId1" Type="' + ns + 'officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>'},
            {name: 'xl/workbook.xml', text: '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
                + '<workbook xmlns="' + ns + 'spreadsheetml/2006/main" xmlns:r="' + ns + 'officeDocument/2006/relationships"><sheets>'
                + book.map(function (s, i) {
                    return '<sheet name="' + esc(s.name) + '" sheetId="' + (i + 1) + '" r:id="rId' + (i + 1) + '"/>';
                }).join('') + '</sheets></workbook>'},
            {name: 'xl/_rels/workbook.xml.rels', text: '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
                + '<Relationships xmlns="' + ns + 'package/2006/relationships">' + book.map(function (s, i) {
                    return '<Relationship Id="rId' + (i + 1) + '" Type="' + ns + 'officeDocument/2006/relationships/worksheet" Target="worksheets/sheet' + (i + 1) + '.xml"/>';
                }).join('') + '</Relationships>'}];
        book.forEach(function (s, i) {
            files.push({name: 'xl/worksheets/sheet' + (i + 1) + '.xml', text: sheetXml(s)});
        });
        var bytes = zip(files), binary = '';
        for (var i = 0; i < bytes.length; i++) binary += String.fromCharCode(bytes[i]);
        return btoa(binary);
    }

    function elements(xml, tag) {
        var list = [], re = new RegExp('<' + tag + '(\\s[^>]*?)?(/>|>([\\s\\S]*?)</' + tag + '>)', 'g'), m;
        while ((m = re.exec(xml))) list.push({attrs: m[1] || '', body: m[3] || ''});
        return list;
    }

    function attr(attrs, name) {
        var m = new RegExp('(^|\\s)' + name + '="([^"]*)"').exec(attrs);
        return m ? m[2] : '';
    }

    function unesc(s) {
        return s.replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&apos;/g, "'").replace(/&amp;/g, '&');
    }

    function texts(body) {
        return elements(body, 't').map(function (t) { return unesc(t.body); }).join('');
    }

    /** The sheets of an .xlsx file given in base64, as a Promise of [{name, cells, merges}]. */
    function fromXlsx(base64) {
        var binary = atob(base64), bytes = new Uint8Array(binary.length);
        for (var i = 0; i < binary.length; i++) bytes[i] = binary.charCodeAt(i);
        var entries = unzip(bytes);
        var read = function (name) { return entries[name] || Promise.resolve(''); };
        return Promise.all([read('xl/workbook.xml'), read('xl/_rels/workbook.xml.rels'), read('xl/sharedStrings.xml')]).then(function (parts) {
            var targets = {};
            elements(parts[1], 'Relationship').forEach(function (r) {
                targets[attr(r.attrs, 'Id')] = 'xl/' + attr(r.attrs, 'Target').replace(/^\/?xl\//, '');
            });
            var shared = elements(parts[2], 'si').map(function (si) { return texts(si.body); });
            var sheets = elements(parts[0], 'sheet');
            return Promise.all(sheets.map(function (s) { return read(targets[attr(s.attrs, 'r:id')]); })).then(function (xmls) {
                return sheets.map(function (s, i) {
                    var cells = {};
                    elements(xmls[i], 'c').forEach(function (c) {
                        var type = attr(c.attrs, 't'), v = elements(c.body, 'v'), f = elements(c.body, 'f');
                        var value = type === 'inlineStr' ? texts(c.body) : v.length ? unesc(v[0].body) : '';
                        if (type === 's') value = shared[+value] || '';
                        cells[attr(c.attrs, 'r')] = f.length && f[0].body ? {v: value, f: '=' + unesc(f[0].body)} : {v: value};
                    });
                    return {name: unesc(attr(s.attrs, 'name')), cells: cells,
                        merges: elements(xmls[i], 'mergeCell').map(function (m) { return attr(m.attrs, 'ref'); })};
                });
            });
        });
    }

    /* ---- xls: the "Workbook" stream of an OLE2 compound file, BIFF8 records ---- */

    /** The bytes of the stream named name in a compound file. */
    function oleStream(bytes, name) {
        var view = new DataView(bytes.buffer, bytes.byteOffset, bytes.byteLength);
        var size = 1 << view.getUint16(0x1E, true), miniSize = 1 << view.getUint16(0x20, true);
        var sector = function (n) { return bytes.subarray((n + 1) * size, (n + 2) * size); };
        var difat = [];
        for (var i = 0; i < 109; i++) difat.push(view.getInt32(0x4C + i * 4, true));
        for (var d = view.getInt32(0x44, true), k = 0; d >= 0 && k < view.getUint32(0x48, true); k++) {
            var dv = new DataView(sector(d).buffer, sector(d).byteOffset, size);
            for (i = 0; i < size / 4 - 1; i++) difat.push(dv.getInt32(i * 4, true));
            d = dv.getInt32(size - 4, true);
        }
        var fat = [];
        difat.slice(0, view.getUint32(0x2C, true)).forEach(function (n) {
            var s = sector(n), sv = new DataView(s.buffer, s.byteOffset, size);
            for (var j = 0; j < size / 4; j++) fat.push(sv.getInt32(j * 4, true));
        });
        var chain = function (start, table, read) {
            var parts = [];
            for (var n = start; n >= 0 && parts.length <= table.length; n = table[n]) parts.push(read(n));
            var out = new Uint8Array(parts.reduce(function (a, p) { return a + p.length; }, 0));
            parts.reduce(function (at, p) { out.set(p, at); return at + p.length; }, 0);
            return out;
        };
        var dir = chain(view.getInt32(0x30, true), fat, sector), entries = [];
        var dirView = new DataView(dir.buffer, dir.byteOffset, dir.byteLength);
        for (var at = 0; at + 128 <= dir.length; at += 128) {
            var len = dirView.getUint16(at + 0x40, true), chars = '';
            for (i = 0; i < len / 2 - 1; i++) chars += String.fromCharCode(dirView.getUint16(at + i * 2, true));
            entries.push({name: chars, start: dirView.getInt32(at + 0x74, true), size: dirView.getUint32(at + 0x78, true)});
        }
        var entry = entries.filter(function (e) { return e.name === name; })[0];
        if (!entry) throw new Error('no ' + name + ' stream');
        if (entry.size >= view.getUint32(0x38, true)) return chain(entry.start, fat, sector).subarray(0, entry.size);
        var miniFat = [], miniFatBytes = chain(view.getInt32(0x3C, true), fat, sector);
        var mv = new DataView(miniFatBytes.buffer, miniFatBytes.byteOffset, miniFatBytes.byteLength);
        for (i = 0; i + 4 <= miniFatBytes.length; i += 4) miniFat.push(mv.getInt32(i, true));
        var ministream = chain(entries[0].start, fat, sector);
        return chain(entry.start, miniFat, function (n) { return ministream.subarray(n * miniSize, (n + 1) * miniSize); }).subarray(0, entry.size);
    }

    /** The sheets of an .xls file (BIFF8): values (formulas as their last results), names, merges. */
    function fromXls(bytes) {
        var stream;
        try { stream = oleStream(bytes, 'Workbook'); } catch (e) { stream = oleStream(bytes, 'Book'); }
        var view = new DataView(stream.buffer, stream.byteOffset, stream.byteLength);
        var records = [];
        for (var at = 0; at + 4 <= stream.length;) {
            var type = view.getUint16(at, true), len = view.getUint16(at + 2, true);
            records.push({type: type, at: at, data: stream.subarray(at + 4, at + 4 + len)});
            at += 4 + len;
        }
        var u16 = function (d, i) { return d[i] | d[i + 1] << 8; };
        var u32 = function (d, i) { return (d[i] | d[i + 1] << 8 | d[i + 2] << 16) + d[i + 3] * 16777216; };
        var f64 = function (d, i) { return new DataView(d.buffer, d.byteOffset + i, 8).getFloat64(0, true); };
        var rk = function (v) {
            var n;
            if (v & 2) n = (v | 0) >> 2;
            else { var b = new DataView(new ArrayBuffer(8)); b.setUint32(4, v & 0xFFFFFFFC, true); n = b.getFloat64(0, true); }
            return v & 1 ? n / 100 : n;
        };
        /** Reads a string of cch characters from the parts (a record and its CONTINUE records). */
        var chars = function (parts, pos, cch, wide) {
            var s = '';
            while (cch > 0) {
                if (pos.i >= parts[pos.p].length) { pos.p++; wide = parts[pos.p][0] & 1; pos.i = 1; }
                var d = parts[pos.p];
                if (wide) { s += String.fromCharCode(u16(d, pos.i)); pos.i += 2; } else { s += String.fromCharCode(d[pos.i]); pos.i++; }
                cch--;
            }
            return s;
        };
        var skip = function (parts, pos, n) {
            while (n > 0) {
                if (pos.i >= parts[pos.p].length) { pos.p++; pos.i = 0; }
                var step = Math.min(n, parts[pos.p].length - pos.i);
                pos.i += step;
                n -= step;
            }
        };
        var shared = [], sheets = [];
        records.forEach(function (r, i) {
            if (r.type === 0x85) {
                var d = r.data;
                sheets.push({pos: u32(d, 0), name: chars([d], {p: 0, i: 8}, d[6], d[7] & 1), cells: {}, merges: []});
            } else if (r.type === 0xFC) {
                var parts = [r.data];
                for (var j = i + 1; records[j] && records[j].type === 0x3C; j++) parts.push(records[j].data);
                var pos = {p: 0, i: 8}, count = u32(r.data, 4);
                for (var k = 0; k < count; k++) {
                    if (pos.i >= parts[pos.p].length) { pos.p++; pos.i = 0; }
                    var head = parts[pos.p], cch = u16(head, pos.i), flags = head[pos.i + 2];
                    pos.i += 3;
                    var runs = 0, ext = 0;
                    if (flags & 8) { runs = u16(head, pos.i); pos.i += 2; }
                    if (flags & 4) { ext = u32(head, pos.i); pos.i += 4; }
                    shared.push(chars(parts, pos, cch, flags & 1));
                    skip(parts, pos, runs * 4 + ext);
                }
            }
        });
        sheets.forEach(function (sheet) {
            var start = records.findIndex(function (r) { return r.at === sheet.pos; });
            for (var i = start + 1; i > 0 && i < records.length && records[i].type !== 0x0A; i++) {
                var r = records[i], d = r.data, ref = d.length >= 4 ? cellRef(u16(d, 0), u16(d, 2)) : '';
                if (r.type === 0xFD) sheet.cells[ref] = {v: shared[u32(d, 6)] || ''};
                else if (r.type === 0x203) sheet.cells[ref] = {v: String(f64(d, 6))};
                else if (r.type === 0x27E) sheet.cells[ref] = {v: String(rk(u32(d, 6)))};
                else if (r.type === 0x204) sheet.cells[ref] = {v: chars([d], {p: 0, i: 9}, u16(d, 6), d[8] & 1)};
                else if (r.type === 0x205) sheet.cells[ref] = {v: d[7] ? '#ERR' : d[6] ? 'TRUE' : 'FALSE'};
                else if (r.type === 0xBD) {
                    for (var c = u16(d, 2), at = 4; at + 6 <= d.length - 2; c++, at += 6) sheet.cells[cellRef(u16(d, 0), c)] = {v: String(rk(u32(d, at + 2)))};
                } else if (r.type === 0x06) {
                    var special = d[12] === 0xFF && d[13] === 0xFF;
                    var next = records[i + 1];
                    sheet.cells[ref] = {v: !special ? String(f64(d, 6)) : d[6] === 1 ? (d[8] ? 'TRUE' : 'FALSE')
                        : d[6] === 0 && next && next.type === 0x207 ? chars([next.data], {p: 0, i: 3}, u16(next.data, 0), next.data[2] & 1) : ''};
                } else if (r.type === 0xE5) {
                    for (var m = 0, n = u16(d, 0); m < n; m++) {
                        var o = 2 + m * 8;
                        sheet.merges.push(cellRef(u16(d, o), u16(d, o + 4)) + ':' + cellRef(u16(d, o + 2), u16(d, o + 6)));
                    }
                }
            }
            delete sheet.pos;
        });
        return sheets;
    }

    /** The sheets of an .xlsx or .xls file given in base64, as a Promise of [{name, cells, merges}]. */
    function fromFile(base64) {
        if (base64.indexOf('0M8R4') === 0) {
            var binary = atob(base64), bytes = new Uint8Array(binary.length);
            for (var i = 0; i < binary.length; i++) bytes[i] = binary.charCodeAt(i);
            return Promise.resolve().then(function () { return fromXls(bytes); });
        }
        return fromXlsx(base64);
    }

    return {colName: colName, cellRef: cellRef, parseRef: parseRef, expand: expand, evaluate: evaluate,
        toXlsx: toXlsx, fromXlsx: fromXlsx, fromXls: fromXls, fromFile: fromFile};
})();
