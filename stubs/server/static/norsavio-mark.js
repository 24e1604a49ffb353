/*
 * Stand-in of the Markdown editor script the app downloads from the "assets" bucket and mark.html
 * loads: NorsavioMarkCore converts Markdown to the editor's HTML and back, and exports the content
 * as a Word (.docx) or PDF file in base64. Text only, in its plainest form: headings, paragraphs,
 * quotes, lists, rules, bold, italic, underline, strike, code, links and images.
 */
var NorsavioMarkCore = (function () {
    function escapeHtml(s) {
        return s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }

    function inlineHtml(s, images) {
        return escapeHtml(s)
            .replace(/!\[([^\]]*)\]\(([^)]*)\)/g, function (m, alt, src) {
                return '<img src="' + (images[alt] || src) + '" data-src="' + src + '" alt="' + alt + '">';
            })
            .replace(/\[([^\]]*)\]\(([^)]*)\)/g, '<a href="$2">$1</a>')
            .replace(/\*\*([^*]+)\*\*/g, '<strong>$1</strong>')
            .replace(/\*([^*]+)\*/g, '<em>$1</em>')
            .replace(/~~([^~]+)~~/g, '<s>$1</s>')
            .replace(/`([^`]+)`/g, '<code>$1</code>')
            .replace(/&lt;u&gt;(.*?)&lt;\/u&gt;/g, '<u>$1</u>');
    }

    function toHtml(markdown, images) {
        var html = '';
        var list = '';
        markdown.split('\n').forEach(function (line) {
            var m;
            var tag = /^\s*[-*] /.test(line) ? 'ul' : /^\s*\d+\. /.test(line) ? 'ol' : '';
            if (list && tag !== list) { html += '</' + list + '>'; list = ''; }
            if (tag) {
                if (!list) { html += '<' + tag + '>'; list = tag; }
                html += '<li>' + inlineHtml(line.replace(/^\s*([-*]|\d+\.) /, ''), images) + '</li>';
            } else if ((m = /^(#{1,6}) (.*)$/.exec(line))) {
                html += '<h' + m[1].length + '>' + inlineHtml(m[2], images) + '</h' + m[1].length + '>';
            } else if ((m = /^> ?(.*)$/.exec(line))) {
                html += '<blockquote>' + inlineHtml(m[1], images) + '</blockquote>';
            } else if (/^(-{3,}|\*{3,})$/.test(line.trim())) {
                html += '<hr>';
            } else {
                html += '<p>' + (line ? inlineHtml(line, images) : '<br>') + '</p>';
            }
        });
        return html + (list ? '</' + list + '>' : '');
    }

    function inlineMarkdown(node) {
        if (node.nodeType === 3) return node.nodeValue.replace(/\u00a0/g, ' ');
        var inner = Array.prototype.map.call(node.childNodes, inlineMarkdown).join('');
        switch (node.nodeName) {
            case 'STRONG': case 'B': return '**' + inner + '**';
            case 'EM': case 'I': return '*' + inner + '*';
            case 'U': return '<u>' + inner + '</u>';
            case 'S': case 'STRIKE': case 'DEL': return '~~' + inner + '~~';
            case 'CODE': return '`' + inner + '`';
            case 'A': return '[' + inner + '](' + node.getAttribute('href') + ')';
            case 'IMG': return '![' + node.alt + '](' + (node.getAttribute('data-src') || node.src) + ')';
            case 'BR': return '\n';
            default: return inner;
        }
    }

    function toMarkdown(root) {
        var lines = [];
        Array.prototype.forEach.call(root.childNodes, function (node) {
            var heading = /^H([1-6])$/.exec(node.nodeName);
            if (heading) {
                lines.push(new Array(+heading[1] + 1).join('#') + ' ' + inlineMarkdown(node));
            } else if (node.nodeName === 'BLOCKQUOTE') {
                lines.push('> ' + inlineMarkdown(node));
            } else if (node.nodeName === 'UL' || node.nodeName === 'OL') {
                Array.prototype.forEach.call(node.children, function (li, i) {
                    lines.push((node.nodeName === 'UL' ? '- ' : (i + 1) + '. ') + inlineMarkdown(li));
                });
            } else if (node.nodeName === 'HR') {
                lines.push('---');
            } else {
                lines.push(inlineMarkdown(node).replace(/\n$/, ''));
            }
        });
        return lines.join('\n');
    }

    /** Plain lines of the Markdown, with the heading level of each (0 for body text). */
    function plainLines(markdown) {
        return markdown.split('\n').map(function (line) {
            var m = /^(#{1,6}) (.*)$/.exec(line);
            var body = (m ? m[2] : line).replace(/^> ?/, '').replace(/!\[[^\]]*\]\([^)]*\)/g, '')
                .replace(/\[([^\]]*)\]\([^)]*\)/g, '$1').replace(/\*\*|~~|`|<\/?u>/g, '').replace(/\*([^*]+)\*/g, '$1');
            return {level: m ? m[1].length : 0, text: body};
        });
    }

    function utf8(s) {
        return new TextEncoder().encode(s);
    }

    function base64(bytes) {
        var s = '';
        for (var i = 0; i < bytes.length; i += 0x8000) s += String.fromCharCode.apply(null, bytes.subarray(i, i + 0x8000));
        return btoa(s);
    }

    var crcTable = (function () {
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
        for (var i = 0; i < bytes.length; i++) c = crcTable[(c ^ bytes[i]) & 0xFF] ^ (c >>> 8);
        return (c ^ 0xFFFFFFFF) >>> 0;
    }

    /** A zip of the files (name: text), stored without compression. */
    function zip(files) {
        var parts = [], central = [], offset = 0;
        function le(n, size) {
            var b = [];
            for (var i = 0; i < size; i++) b.push((n >>> (8 * i)) & 0xFF);
            return b;
        }
        Object.keys(files).forEach(function (name) {
            var data = utf8(files[name]), nameBytes = utf8(name), crc = crc32(data);
            var common = [].concat(le(20, 2), le(0, 2), le(0, 2), le(0, 2), le(0x21, 2), le(crc, 4), le(data.length, 4), le(data.length, 4), le(nameBytes.length, 2), le(0, 2));
            var local = [].concat(le(0x04034b50, 4), common);
            parts.push(new Uint8Array(local), nameBytes, data);
            central.push(new Uint8Array([].concat(le(0x02014b50, 4), le(20, 2), common, le(0, 2), le(0, 2), le(0, 2), le(0, 4), le(offset, 4))), nameBytes);
            offset += local.length + nameBytes.length + data.length;
        });
        var size = central.reduce(function (s, p) { return s + p.length; }, 0);
        var count = Object.keys(files).length;
        var all = parts.concat(central, [new Uint8Array([].concat(le(0x06054b50, 4), le(0, 4), le(count, 2), le(count, 2), le(size, 4), le(offset, 4), le(0, 2)))]);
        var out = new Uint8Array(all.reduce(function (s, p) { return s + p.length; }, 0));
        var at = 0;
        all.forEach(function (p) { out.set(p, at); at += p.length; });
        return out;
    }

    function docx(title, markdown) {
        var body = plainLines(markdown).map(function (line) {
            var size = line.level ? '<w:rPr><w:b/><w:sz w:val="' + (48 - line.level * 4) + '"/></w:rPr>' : '';
            return '<w:p><w:r>' + size + '<w:t xml:space="preserve">' + escapeHtml(line.text) + '</w:t></w:r></w:p>';
        }).join('');
        return zip({
            '[Content_Types].xml': '<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types"><Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/><Default Extension="xml" ContentType="application/xml"/><Override PartName="/word/document.xml" ContentType="application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"/></Types>',
            '_rels/.rels': '<?xml version="1.0" encoding="UTF-8" standalone="yes"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="word/document.xml"/></Relationships>',
            'word/document.xml': '<?xml version="1.0" encoding="UTF-8" standalone="yes"?><w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"><w:body>' + body + '</w:body></w:document>'
        });
    }

    /** The text in hex: two bytes a character for the CJK font of the fonts script, else one. */
    function pdfHex(s, wide) {
        var hex = '';
        for (var i = 0; i < s.length; i++) {
            var c = s.charCodeAt(i);
            hex += wide ? ('000' + c.toString(16)).slice(-4) : ('0' + (c < 256 ? c : 63).toString(16)).slice(-2);
        }
        return '<' + hex + '>';
    }

    /**
     * A PDF of the lines, 40 a page, in the CID font the fonts script names (NorsavioPdfFont, which
     * MarkDownLoader fetched), or in Helvetica without it.
     */
    function pdf(title, markdown) {
        var font = typeof NorsavioPdfFont !== 'undefined' ? NorsavioPdfFont : null;
        var lines = [];
        plainLines(markdown).forEach(function (line) {
            var text = line.text;
            do { lines.push({level: line.level, text: text.substring(0, 36)}); text = text.substring(36); } while (text.length);
        });
        var pages = [];
        for (var i = 0; i < lines.length; i += 40) pages.push(lines.slice(i, i + 40));
        var objects = ['<< /Type /Catalog /Pages 2 0 R >>', ''];
        if (font) {
            objects.push('<< /Type /Font /Subtype /Type0 /BaseFont /' + font.name + ' /Encoding /' + font.encoding + ' /DescendantFonts [4 0 R] >>',
                '<< /Type /Font /Subtype /CIDFontType0 /BaseFont /' + font.name + ' /CIDSystemInfo << /Registry (Adobe) /Ordering (' + font.ordering
                + ') /Supplement ' + font.supplement + ' >> /FontDescriptor 5 0 R >>', '<< /Type /FontDescriptor /FontName /' + font.name
                + ' /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>');
        } else {
            objects.push('<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>');
        }
        var kids = [];
        pages.forEach(function (page) {
            var stream = 'BT 50 800 Td ' + page.map(function (line) {
                var size = line.level ? 22 - line.level * 2 : 12;
                return '/F1 ' + size + ' Tf 0 -' + (size + 6) + ' Td ' + pdfHex(line.text, !!font) + ' Tj';
            }).join(' ') + ' ET';
            objects.push('<< /Length ' + stream.length + ' >>\nstream\n' + stream + '\nendstream');
            objects.push('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ' + (objects.length) + ' 0 R >>');
            kids.push(objects.length + ' 0 R');
        });
        objects[1] = '<< /Type /Pages /Kids [' + kids.join(' ') + '] /Count ' + kids.length + ' >>';
        var out = '%PDF-1.4\n', offsets = [];
        objects.forEach(function (o, i) { offsets.push(out.length); out += (i + 1) + ' 0 obj\n' + o + '\nendobj\n'; });
        var xref = out.length;
        out += 'xref\n0 ' + (objects.length + 1) + '\n0000000000 65535 f \n' + offsets.map(function (o) { return ('000000000' + o).slice(-10) + ' 00000 n \n'; }).join('')
            + 'trailer\n<< /Size ' + (objects.length + 1) + ' /Root 1 0 R /Info << /Title ' + pdfHex(title, !!font) + ' >> >>\nstartxref\n' + xref + '\n%%EOF\n';
        return utf8(out);
    }

    return {
        toHtml: toHtml,
        toMarkdown: toMarkdown,
        exportFile: function (type, title, markdown) {
            return base64(type === 'pdf' ? pdf(title, markdown) : docx(title, markdown));
        }
    };
})();
