/*
 * Stand-in of the PDF fonts script MarkDownLoader downloads: it names the font the editor script's
 * PDF export writes with, the Adobe CJK font STSong-Light that PDF readers supply, so no font data
 * travels here.
 */
var NorsavioPdfFont = {name: 'STSong-Light', ordering: 'GB1', supplement: 4, encoding: 'UniGB-UCS2-H'};
