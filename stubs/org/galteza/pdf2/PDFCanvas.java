// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPatternContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.function.PDFunctionType3;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

/**
 * A drawing surface with Y growing upwards, in points. A canvas exists before any
 * document: it records what is drawn on it and replays it, as a form, into each
 * document whose page draws it (see {@link PDFPage#drawCanvas}).
 */
public class PDFCanvas {

    /** A recorded drawing operation, replayed into the canvas's form in a document. */
    private interface Op {
        void play(PDDocument doc, PDResources res, PDPageContentStream cs, Map<Object, Object> cache) throws IOException;
    }

    private final int width, height;
    private final List<Op> ops = new ArrayList<Op>();
    private String metaData;
    // Whether a colour with alpha was recorded: until then the alpha in force is 1
    private boolean alphaUsed;

    public PDFCanvas(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Set the XMP metadata of the documents this canvas is drawn in.
     */
    public void setMetaData(String xml) {
        metaData = xml;
    }

    /**
     * Set the fill colour from the style.
     */
    public void setStyle(PDFStyle style) {
        if (style.getFillColor() != null) {
            setColor(style.getFillColor(), true);
        }
    }

    /**
     * Fill the rectangle with corners (x1,y1) and (x2,y2).
     */
    public void drawRectangle(float x1, float y1, float x2, float y2) {
        drawShape(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)), true, false, false);
    }

    /** Save the graphics state (q). */
    public void save() {
        ops.add((doc, res, cs, cache) -> cs.saveGraphicsState());
    }

    /** Restore the graphics state (Q). */
    public void restore() {
        ops.add((doc, res, cs, cache) -> cs.restoreGraphicsState());
    }

    /**
     * Set the fill or the stroke colour, with its alpha.
     */
    public void setColor(Color c, boolean fill) {
        boolean alpha = alphaUsed || c.getAlpha() != 255;
        alphaUsed = alpha;
        ops.add((doc, res, cs, cache) -> {
            if (fill) {
                cs.setNonStrokingColor(c);
            } else {
                cs.setStrokingColor(c);
            }
            if (alpha) {
                setAlpha(cs, cache, c.getAlpha() / 255f, fill);
            }
        });
    }

    /**
     * Set the fill or the stroke colour in DeviceCMYK, components 0 to 1.
     */
    public void setCMYK(float c, float m, float y, float k, boolean fill) {
        ops.add((doc, res, cs, cache) -> {
            if (fill) {
                cs.setNonStrokingColor(c, m, y, k);
            } else {
                cs.setStrokingColor(c, m, y, k);
            }
        });
    }

    /**
     * Paint fills and strokes with an axial gradient from (x1,y1) to (x2,y2), extended
     * at both ends, with colours at increasing fractions of the way. The alpha of
     * the first colour applies to the whole gradient.
     */
    public void setGradient(float x1, float y1, float x2, float y2, float[] fractions, Color[] colors) {
        float[] coords = { x1, y1, x2, y2 };
        float[] f = fractions.clone();
        Color[] c = colors.clone();
        setPattern(c[0].getAlpha() / 255f, (doc, res, cache) -> {
            PDShadingType2 shading = new PDShadingType2(new COSDictionary());
            shading.setShadingType(PDShading.SHADING_TYPE2);
            shading.setColorSpace(PDDeviceRGB.INSTANCE);
            shading.setCoords(floats(coords));
            COSArray extend = new COSArray();
            extend.add(COSBoolean.TRUE);
            extend.add(COSBoolean.TRUE);
            shading.setExtend(extend);
            shading.setFunction(new PDFunctionType3(stitch(f, c)));
            PDShadingPattern pattern = new PDShadingPattern();
            pattern.setShading(shading);
            return pattern;
        });
    }

    /**
     * Paint fills and strokes with the image, tiled from the anchor rectangle (Y up).
     */
    public void setTexture(BufferedImage image, Rectangle2D anchor) {
        float x = (float)anchor.getX(), y = (float)anchor.getY();
        float w = (float)anchor.getWidth(), h = (float)anchor.getHeight();
        setPattern(1, (doc, res, cache) -> {
            PDImageXObject img = (PDImageXObject)cache.get(image);
            if (img == null) {
                img = LosslessFactory.createFromImage(doc, image);
                cache.put(image, img);
            }
            PDTilingPattern pattern = new PDTilingPattern();
            pattern.setPaintType(PDTilingPattern.PAINT_COLORED);
            pattern.setTilingType(PDTilingPattern.TILING_CONSTANT_SPACING);
            pattern.setBBox(new PDRectangle(w, h));
            pattern.setXStep(w);
            pattern.setYStep(h);
            pattern.setMatrix(AffineTransform.getTranslateInstance(x, y));
            pattern.setResources(new PDResources());
            try (PDPatternContentStream pcs = new PDPatternContentStream(pattern)) {
                pcs.drawImage(img, 0, 0, w, h);
            }
            return pattern;
        });
    }

    private interface PatternMaker {
        PDAbstractPattern make(PDDocument doc, PDResources res, Map<Object, Object> cache) throws IOException;
    }

    private void setPattern(float alpha, PatternMaker maker) {
        boolean useAlpha = alphaUsed || alpha != 1;
        alphaUsed = useAlpha;
        ops.add((doc, res, cs, cache) -> {
            PDColor color = new PDColor(res.add(maker.make(doc, res, cache)), new PDPattern(null));
            cs.setNonStrokingColor(color);
            cs.setStrokingColor(color);
            if (useAlpha) {
                setAlpha(cs, cache, alpha, true);
                setAlpha(cs, cache, alpha, false);
            }
        });
    }

    public void setLineWidth(float w) {
        ops.add((doc, res, cs, cache) -> cs.setLineWidth(w));
    }

    /**
     * Set the dash pattern; an empty array draws solid lines.
     */
    public void setDash(float[] dash, float phase) {
        float[] d = dash.clone();
        ops.add((doc, res, cs, cache) -> cs.setLineDashPattern(d, phase));
    }

    /**
     * Fill and/or stroke the shape, made of lines and cubic curves; evenOdd chooses
     * the even-odd fill rule over nonzero.
     */
    public void drawShape(Shape shape, boolean fill, boolean stroke, boolean evenOdd) {
        Shape s = new Path2D.Float(shape);
        ops.add((doc, res, cs, cache) -> {
            path(cs, s);
            if (fill && stroke) {
                if (evenOdd) cs.fillAndStrokeEvenOdd(); else cs.fillAndStroke();
            } else if (fill) {
                if (evenOdd) cs.fillEvenOdd(); else cs.fill();
            } else {
                cs.stroke();
            }
        });
    }

    /**
     * Intersect the clip with the shape.
     */
    public void clip(Shape shape, boolean evenOdd) {
        Shape s = new Path2D.Float(shape);
        ops.add((doc, res, cs, cache) -> {
            path(cs, s);
            if (evenOdd) cs.clipEvenOdd(); else cs.clip();
        });
    }

    /**
     * Draw the text in the fill paint; the matrix maps text space (in points, the
     * baseline origin at 0,0) to the canvas.
     */
    public void drawText(PDFFont font, float size, AffineTransform matrix, String text) {
        Matrix m = new Matrix(matrix);
        ops.add((doc, res, cs, cache) -> {
            PDFont f = (PDFont)cache.get(font);
            if (f == null) {
                f = font.load(doc);
                cache.put(font, f);
            }
            cs.beginText();
            cs.setFont(f, size);
            cs.setTextMatrix(m);
            cs.showText(PDFFont.encodable(f, text));
            cs.endText();
        });
    }

    /**
     * The form holding this canvas in the document, made once per document.
     */
    PDFormXObject getForm(PDDocument doc, Map<Object, Object> cache) throws IOException {
        PDAppearanceStream form = (PDAppearanceStream)cache.get(this);
        if (form == null) {
            // A form XObject written through PDFBox's appearance stream writer, which knows
            // the document, so the fonts used are subset when it is saved
            form = new PDAppearanceStream(doc);
            form.setBBox(new PDRectangle(width, height));
            form.setResources(new PDResources());
            try (PDPageContentStream cs = new PDPageContentStream(doc, form)) {
                for (Op op : ops) {
                    op.play(doc, form.getResources(), cs, cache);
                }
            }
            cache.put(this, form);
            if (metaData != null) {
                PDMetadata md = new PDMetadata(doc);
                md.importXMPMetadata(metaData.getBytes(StandardCharsets.UTF_8));
                doc.getDocumentCatalog().setMetadata(md);
            }
        }
        return form;
    }

    private static void setAlpha(PDPageContentStream cs, Map<Object, Object> cache, float alpha, boolean fill) throws IOException {
        String key = (fill ? "ca" : "CA") + alpha;
        PDExtendedGraphicsState gs = (PDExtendedGraphicsState)cache.get(key);
        if (gs == null) {
            gs = new PDExtendedGraphicsState();
            if (fill) {
                gs.setNonStrokingAlphaConstant(alpha);
            } else {
                gs.setStrokingAlphaConstant(alpha);
            }
            cache.put(key, gs);
        }
        cs.setGraphicsStateParameters(gs);
    }

    private static void path(PDPageContentStream cs, Shape s) throws IOException {
        float[] c = new float[6];
        for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO: cs.moveTo(c[0], c[1]); break;
                case PathIterator.SEG_LINETO: cs.lineTo(c[0], c[1]); break;
                case PathIterator.SEG_CUBICTO: cs.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]); break;
                case PathIterator.SEG_CLOSE: cs.closePath(); break;
            }
        }
    }

    private static COSArray floats(float... values) {
        COSArray a = new COSArray();
        a.setFloatArray(values);
        return a;
    }

    /**
     * A stitching function through the colours at the fractions, flat before the
     * first and after the last.
     */
    private static COSDictionary stitch(float[] fractions, Color[] colors) {
        List<Float> at = new ArrayList<Float>();
        List<Color> col = new ArrayList<Color>();
        if (fractions[0] > 0) {
            at.add(0f);
            col.add(colors[0]);
        }
        for (int i = 0; i < fractions.length; i++) {
            at.add(fractions[i]);
            col.add(colors[i]);
        }
        if (fractions[fractions.length - 1] < 1) {
            at.add(1f);
            col.add(colors[colors.length - 1]);
        }
        COSArray functions = new COSArray(), bounds = new COSArray(), encode = new COSArray();
        for (int i = 0; i + 1 < at.size(); i++) {
            COSDictionary f = new COSDictionary();
            f.setInt(COSName.FUNCTION_TYPE, 2);
            f.setItem(COSName.DOMAIN, floats(0, 1));
            f.setItem(COSName.C0, floats(col.get(i).getRGBColorComponents(null)));
            f.setItem(COSName.C1, floats(col.get(i + 1).getRGBColorComponents(null)));
            f.setInt(COSName.N, 1);
            functions.add(f);
            if (i > 0) {
                bounds.add(new COSFloat(at.get(i)));
            }
            encode.add(new COSFloat(0));
            encode.add(new COSFloat(1));
        }
        COSDictionary st = new COSDictionary();
        st.setInt(COSName.FUNCTION_TYPE, 3);
        st.setItem(COSName.DOMAIN, floats(0, 1));
        st.setItem(COSName.FUNCTIONS, functions);
        st.setItem(COSName.BOUNDS, bounds);
        st.setItem(COSName.ENCODE, encode);
        return st;
    }
}
