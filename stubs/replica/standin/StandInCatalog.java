// Stand-in for the replica API's content store and CDN files: the data folder's packages as the API's XML documents, page PDFs, previews and images.
package replica.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Reads replica-api.json from the data folder: titles, content packages (one marked free), their publications, pages,
 * articles (page rectangles) and content items. Page PDFs, previews, covers and images are made from that data on first use.
 */
final class StandInCatalog {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** Page size of the generated PDFs, in points; article rectangles are given in the same units, from the top left. */
    static final int PAGE_WIDTH = 595;
    static final int PAGE_HEIGHT = 842;

    static final class Title {
        int id;
        String name;
        String downloadToken;
    }

    static final class Pkg {
        JsonObject json;
        long id;
        boolean free;
        Title title;
        Date publicationDate;
        Date expirationDate;
        final List<Pub> publications = new ArrayList<>();
    }

    static final class Pub {
        JsonObject json;
        long id;
        Pkg pkg;
        final List<Page> pages = new ArrayList<>();
    }

    static final class Page {
        JsonObject json;
        long id;
        Pub pub;
        final List<Article> articles = new ArrayList<>();
    }

    static final class Article {
        JsonObject json;
        Page page;
        final List<Item> items = new ArrayList<>();
    }

    static final class Item {
        JsonObject json;
        long id;
        Article article;

        boolean isImage() {
            String type = str(json, "type");
            return type.startsWith("image/") || type.startsWith("graphic/") || type.startsWith("imageEnrichment/");
        }
    }

    final JsonObject logging;
    final List<Title> titles = new ArrayList<>();
    final Map<Long, Pkg> packages = new LinkedHashMap<>();
    final Map<Long, Pub> publications = new LinkedHashMap<>();
    final Map<Long, Page> pages = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    StandInCatalog(Path dataDir) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("replica-api.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        logging = root.getAsJsonObject("logging");
        Map<Integer, Title> titlesById = new LinkedHashMap<>();
        for (JsonElement t : root.getAsJsonArray("titles")) {
            Title title = new Title();
            title.id = t.getAsJsonObject().get("id").getAsInt();
            title.name = str(t.getAsJsonObject(), "name");
            title.downloadToken = str(t.getAsJsonObject(), "downloadToken");
            titles.add(title);
            titlesById.put(title.id, title);
        }
        for (JsonElement p : root.getAsJsonArray("contentPackages")) {
            Pkg pkg = new Pkg();
            pkg.json = p.getAsJsonObject();
            pkg.id = pkg.json.get("id").getAsLong();
            pkg.free = pkg.json.get("free").getAsBoolean();
            pkg.title = titlesById.get(pkg.json.get("titleId").getAsInt());
            pkg.publicationDate = parseDate(str(pkg.json, "publicationDate"));
            pkg.expirationDate = parseDate(str(pkg.json, "expirationDate"));
            packages.put(pkg.id, pkg);
            for (JsonElement u : pkg.json.getAsJsonArray("publications")) {
                Pub pub = new Pub();
                pub.json = u.getAsJsonObject();
                pub.id = pub.json.get("id").getAsLong();
                pub.pkg = pkg;
                pkg.publications.add(pub);
                publications.put(pub.id, pub);
                for (JsonElement g : pub.json.getAsJsonArray("pages")) {
                    Page page = new Page();
                    page.json = g.getAsJsonObject();
                    page.id = page.json.get("id").getAsLong();
                    page.pub = pub;
                    pub.pages.add(page);
                    pages.put(page.id, page);
                    for (JsonElement a : page.json.getAsJsonArray("articles")) {
                        Article article = new Article();
                        article.json = a.getAsJsonObject();
                        article.page = page;
                        page.articles.add(article);
                        for (JsonElement i : article.json.getAsJsonArray("items")) {
                            Item item = new Item();
                            item.json = i.getAsJsonObject();
                            item.id = item.json.get("id").getAsLong();
                            item.article = article;
                            article.items.add(item);
                            items.put(item.id, item);
                        }
                    }
                }
            }
        }
    }

    /** The packages of the title with this download token, newest first. */
    List<Pkg> packagesForToken(String downloadToken) {
        List<Pkg> result = new ArrayList<>();
        for (Pkg pkg : packages.values()) {
            if (pkg.title != null && pkg.title.downloadToken.equals(downloadToken)) {
                result.add(pkg);
            }
        }
        Collections.sort(result, (a, b) -> b.publicationDate.compareTo(a.publicationDate));
        return result;
    }

    // ---------------------------------------------------------------- JSON documents

    /** One GetContentPackageList entry. */
    JsonObject contentPackageJson(Pkg pkg) {
        JsonObject o = new JsonObject();
        o.addProperty("ContentPackageId", pkg.id);
        o.addProperty("ThumbnailId", thumbnailPageId(pkg));
        o.addProperty("ContentPackageName", str(pkg.json, "name"));
        o.addProperty("ContentPackageFormat", str(pkg.json, "format"));
        o.addProperty("Status", str(pkg.json, "status"));
        JsonArray products = new JsonArray();
        JsonObject product = new JsonObject();
        product.addProperty("Channel", 2);
        product.addProperty("ProductReference", str(pkg.json, "productReference"));
        product.addProperty("Price", str(pkg.json, "price"));
        products.add(product);
        o.add("StoreProducts", products);
        o.addProperty("PublicationDate", formatDate(pkg.publicationDate));
        o.addProperty("ContentPackageExpirationDate", formatDate(pkg.expirationDate));
        return o;
    }

    /** One GetNonExpiredShelfPublications entry. */
    JsonObject shelfPublicationJson(Pub pub) {
        JsonObject o = new JsonObject();
        o.addProperty("ContentPackageId", pub.pkg.id);
        o.addProperty("FullPdfAvailable", !pub.pages.isEmpty());
        o.addProperty("PublicationDate", formatDate(pub.pkg.publicationDate));
        o.addProperty("PublicationId", pub.id);
        o.addProperty("PublicationName", str(pub.json, "name"));
        o.addProperty("PublicationTitleId", pub.pkg.title.id);
        o.addProperty("PublicationType", str(pub.json, "type"));
        o.addProperty("ShelfDate", str(pub.json, "shelfDate"));
        o.addProperty("ThumbnailPublicationPageId", pub.pages.isEmpty() ? 0 : pub.pages.get(0).id);
        return o;
    }

    long thumbnailPageId(Pkg pkg) {
        for (Pub pub : pkg.publications) {
            if (!pub.pages.isEmpty()) return pub.pages.get(0).id;
        }
        return 0;
    }

    // ---------------------------------------------------------------- XML documents

    String publicationListXml(Pkg pkg) {
        StringBuilder x = xmlStart("ArrayOfContentPackagePublication");
        for (Pub pub : pkg.publications) {
            x.append("<ContentPackagePublication>");
            el(x, "ContentPackageID", pkg.id);
            el(x, "PublicationID", pub.id);
            el(x, "PublicationName", str(pub.json, "name"));
            el(x, "PublicationType", str(pub.json, "type"));
            el(x, "PublicationPosition", pub.json.get("position").getAsInt());
            el(x, "ThumbnailPublicationPageID", pub.pages.isEmpty() ? 0 : pub.pages.get(0).id);
            el(x, "ImagesAvailable", pub.json.get("imagesAvailable").getAsBoolean());
            el(x, "TextAvailable", pub.json.get("textAvailable").getAsBoolean());
            el(x, "DownloadOptional", pub.json.get("optional").getAsBoolean());
            el(x, "NumberOfPages", pub.pages.size());
            el(x, "PublicationTitleFormat", str(pub.json, "titleFormat"));
            el(x, "ShelfDate", str(pub.json, "shelfDate"));
            x.append("</ContentPackagePublication>");
        }
        return x.append("</ArrayOfContentPackagePublication>").toString();
    }

    /** GetPublicationPages-{pubId} */
    String pagesXml(Pub pub) {
        StringBuilder x = xmlStart("pages");
        for (Page page : pub.pages) {
            x.append("<page>");
            el(x, "PublicationPageID", page.id);
            el(x, "PageNumber", page.json.get("number").getAsInt());
            el(x, "PageLabel", str(page.json, "label"));
            el(x, "PagePositionType", str(page.json, "positionType"));
            el(x, "PageCategory", str(page.json, "category"));
            el(x, "ExternalPageReference", pub.id + "-" + page.json.get("number").getAsInt());
            x.append("</page>");
        }
        return x.append("</pages>").toString();
    }

    /** GetPublicationPageContent-{pubId}: where each article sits on its page. */
    String pageContentXml(Pub pub) {
        StringBuilder x = xmlStart("publicationpages");
        for (Page page : pub.pages) {
            for (Article article : page.articles) {
                JsonObject a = article.json;
                x.append("<publicationpage>");
                el(x, "PublicationPageContentID", a.get("pageContentId").getAsLong());
                el(x, "PublicationPageID", page.id);
                el(x, "ContentID", a.get("contentId").getAsLong());
                el(x, "StartX", a.get("x").getAsInt());
                el(x, "StartY", a.get("y").getAsInt());
                el(x, "Width", a.get("width").getAsInt());
                el(x, "Height", a.get("height").getAsInt());
                el(x, "Order", a.get("order").getAsInt());
                x.append("</publicationpage>");
            }
        }
        return x.append("</publicationpages>").toString();
    }

    /** GetPublicationContentItems-{pubId}: the articles and their texts and images. */
    String contentItemsXml(Pub pub) {
        StringBuilder x = xmlStart("contents");
        for (Page page : pub.pages) {
            for (Article article : page.articles) {
                x.append("<content>");
                el(x, "ContentID", article.json.get("contentId").getAsLong());
                el(x, "Category", str(article.json, "category"));
                for (Item item : article.items) {
                    JsonObject i = item.json;
                    x.append("<ContentItem ContentType=\"").append(escape(str(i, "type"))).append("\">");
                    el(x, "ContentItemID", item.id);
                    el(x, "ContentItemUrl", str(i, "url"));
                    el(x, "Title", str(i, "title"));
                    el(x, "ShortText", str(i, "shortText"));
                    el(x, "SubTitle", str(i, "subTitle"));
                    el(x, "Introduction", str(i, "introduction"));
                    el(x, "HtmlText", str(i, "htmlText"));
                    el(x, "Author", str(i, "author"));
                    el(x, "Byline", str(i, "byline"));
                    el(x, "ExternalContentItemReference", String.valueOf(item.id));
                    el(x, "SupTitle", str(i, "supTitle"));
                    x.append("</ContentItem>");
                }
                x.append("</content>");
            }
        }
        return x.append("</contents>").toString();
    }

    /** GetPublicationPageContentItems-{pubId}: the extra (enrichment) items placed on pages; the data has a list "extras" per page. */
    String pageContentItemsXml(Pub pub) {
        StringBuilder x = xmlStart("publicationpages");
        for (Page page : pub.pages) {
            JsonArray extras = page.json.getAsJsonArray("extras");
            if (extras == null) continue;
            for (JsonElement e : extras) {
                JsonObject o = e.getAsJsonObject();
                x.append("<publicationpage>");
                el(x, "PublicationPageContentItemID", o.get("id").getAsLong());
                el(x, "PublicationPageID", page.id);
                el(x, "ContentItemID", o.get("contentItemId").getAsLong());
                el(x, "ContentID", o.get("contentId").getAsLong());
                el(x, "StartX", o.get("x").getAsInt());
                el(x, "StartY", o.get("y").getAsInt());
                el(x, "Width", o.get("width").getAsInt());
                el(x, "Height", o.get("height").getAsInt());
                x.append("</publicationpage>");
            }
        }
        return x.append("</publicationpages>").toString();
    }

    private static StringBuilder xmlStart(String root) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(root).append('>');
    }

    private static void el(StringBuilder x, String name, Object value) {
        x.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- files

    /** A one-page PDF: the page's header line and a framed box with the title for each article. */
    byte[] pdf(Page page) {
        return files.computeIfAbsent("pdf-" + page.id, k -> {
            StringBuilder c = new StringBuilder();
            c.append("BT /F1 14 Tf 40 ").append(PAGE_HEIGHT - 40).append(" Td (")
                    .append(pdfText(str(page.pub.json, "name") + " - page " + str(page.json, "label"))).append(") Tj ET\n");
            for (Article article : page.articles) {
                JsonObject a = article.json;
                int x = a.get("x").getAsInt(), y = a.get("y").getAsInt(), w = a.get("width").getAsInt(), h = a.get("height").getAsInt();
                c.append(x).append(' ').append(PAGE_HEIGHT - y - h).append(' ').append(w).append(' ').append(h).append(" re S\n");
                String title = article.items.isEmpty() ? "" : str(article.items.get(0).json, "title");
                c.append("BT /F1 12 Tf ").append(x + 10).append(' ').append(PAGE_HEIGHT - y - 24).append(" Td (")
                        .append(pdfText(title)).append(") Tj ET\n");
            }
            String content = c.toString();
            String[] objects = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                    "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
            };
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            int[] offsets = new int[objects.length];
            for (int i = 0; i < objects.length; i++) {
                offsets[i] = pdf.length();
                pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
            for (int offset : offsets) {
                pdf.append(String.format("%010d 00000 n \n", offset));
            }
            pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.US_ASCII);
        });
    }

    /** PDF string text: ASCII only, with the string delimiters escaped. */
    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '(' || ch == ')' || ch == '\\') b.append('\\').append(ch);
            else b.append(ch >= 32 && ch < 127 ? ch : '?');
        }
        return b.toString();
    }

    /** Page preview (PNG) in a size SMALL, MEDIUM, LARGE or XLARGE: the page's article boxes on white. */
    byte[] preview(Page page, String sizeName) {
        int width = previewWidth(sizeName);
        return files.computeIfAbsent("preview-" + page.id + "-" + width, k -> pageImage(page, width, "png"));
    }

    /** Cover (JPEG) for the free-content bucket, MEDIUM or XSMALL. */
    byte[] cover(Page page, String sizeName) {
        int width = "XSMALL".equalsIgnoreCase(sizeName) ? 40 : previewWidth("MEDIUM");
        return files.computeIfAbsent("cover-" + page.id + "-" + width, k -> pageImage(page, width, "jpg"));
    }

    /** Content image (JPEG): one solid colour per item, with a darker band. */
    byte[] image(Item item, String sizeName) {
        int width = "LARGE".equalsIgnoreCase(sizeName) ? 320 : 160;
        return files.computeIfAbsent("image-" + item.id + "-" + width, k -> {
            BufferedImage img = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color colour = Color.getHSBColor((item.id % 12) / 12f, 0.5f, 0.85f);
            g.setColor(colour);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(colour.darker());
            g.fillRect(0, img.getHeight() * 2 / 3, img.getWidth(), img.getHeight() / 3);
            g.dispose();
            return encode(img, "jpg");
        });
    }

    private static int previewWidth(String sizeName) {
        switch (sizeName.toUpperCase()) {
            case "SMALL": return 60;
            case "MEDIUM": return 120;
            case "LARGE": return 240;
            default: return 360;
        }
    }

    private static byte[] pageImage(Page page, int width, String format) {
        int height = width * PAGE_HEIGHT / PAGE_WIDTH;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x33, 0x55, 0x88));
        for (Article article : page.articles) {
            JsonObject a = article.json;
            g.fillRect(a.get("x").getAsInt() * width / PAGE_WIDTH, a.get("y").getAsInt() * height / PAGE_HEIGHT,
                    Math.max(1, a.get("width").getAsInt() * width / PAGE_WIDTH), Math.max(1, a.get("height").getAsInt() * height / PAGE_HEIGHT));
        }
        g.dispose();
        return encode(img, format);
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Date parseDate(String s) {
        try {
            return dateFormat().parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in replica-api.json: " + s, e);
        }
    }

    static String formatDate(Date d) {
        return dateFormat().format(d);
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
