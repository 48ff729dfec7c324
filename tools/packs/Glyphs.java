/*
 * Draws each printable ASCII character (codes 32 to 126) at every point size given after the first
 * two arguments, and writes per size a "font size height" line, then per character a "char code
 * width" line and one row of '#' (lit) or '.' per pixel.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

/**
 * Copies the printable ASCII glyphs of a TrueType font of this machine into the 1-bit text file
 * that gen.py turns into bitmap fonts and button words.
 * Run: java -Djava.awt.headless=true tools/packs/Glyphs.java FONT.ttf tools/packs/glyphs.txt 12 15 19
 */
public class Glyphs {
	public static void main(String[] args) throws Exception {
		Font base = Font.createFont(Font.TRUETYPE_FONT, new File(args[0]));
		try (PrintWriter out = new PrintWriter(args[1], "UTF-8")) {
			out.println("# 1-bit glyphs copied from " + new File(args[0]).getName() + " by Glyphs.java");
			for (int a = 2; a < args.length; a++) {
				int size = Integer.parseInt(args[a]);
				Font font = base.deriveFont((float) size);
				// The 1x1 image only supplies a Graphics to measure the font.
				BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
				FontMetrics fm = probe.createGraphics().getFontMetrics(font);
				int height = fm.getAscent() + fm.getDescent();
				out.println("font " + size + " " + height);
				for (char c = 32; c < 127; c++) {
					// Held to at least 1, since a BufferedImage cannot have zero width.
					int w = Math.max(1, fm.charWidth(c));
					BufferedImage im = new BufferedImage(w, height, BufferedImage.TYPE_BYTE_GRAY);
					Graphics2D g = im.createGraphics();
					// With antialiasing off, each pixel is fully on or off, so the threshold below
					// loses nothing.
					g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
					g.setFont(font);
					g.setColor(Color.WHITE);
					// Baseline at the ascent puts the glyph's top on row 0.
					g.drawString(String.valueOf(c), 0, fm.getAscent());
					out.println("char " + (int) c + " " + w);
					for (int y = 0; y < height; y++) {
						StringBuilder row = new StringBuilder();
						for (int x = 0; x < w; x++) {
							row.append(im.getRaster().getSample(x, y, 0) > 127 ? '#' : '.');
						}
						out.println(row);
					}
				}
			}
		}
	}
}
