// The sites stand-in's own data set: a few made-up anime with their episodes, genres and seasons,
// which every stand-in site (the five sources, the library services, the schedule) serves in its own
// markup, and plain PNG covers drawn from a colour per anime.
package standin.sites;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Holds the shared anime as one static, unmodifiable list in which episodes is the only field that
 * changes, raised by air for each ongoing title. Lookups and search scan the list in order, and
 * page returns a subList view of it. png builds an 8-bit RGB PNG by hand, with no row filtering
 * and its data deflated with Deflater.
 */
public final class Catalog {

    public static final class Anime {
        public final int id;
        public final String slug;
        public final String name;
        public final String otherName;
        public final String plot;
        public final String type;
        public final int year;
        public final String status;
        public final String season;
        public final List<String> genres;
        public final boolean dub;
        public final boolean chinese;
        /** Episodes the site lists now; a test may raise it to make a new episode appear. */
        public volatile int episodes;
        public final int color;

        Anime(int id, String name, String otherName, String plot, String type, int year, String status,
              String season, List<String> genres, int episodes, boolean dub, boolean chinese, int color) {
            this.id = id;
            this.name = name;
            this.slug = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
            this.otherName = otherName;
            this.plot = plot;
            this.type = type;
            this.year = year;
            this.status = status;
            this.season = season;
            this.genres = genres;
            this.episodes = episodes;
            this.dub = dub;
            this.chinese = chinese;
            this.color = color;
        }

        public boolean matches(String keyword) {
            String k = keyword.toLowerCase(Locale.ROOT).replace('-', ' ').trim();
            return name.toLowerCase(Locale.ROOT).contains(k) || otherName.toLowerCase(Locale.ROOT).contains(k);
        }

        public String cover() {
            return slug + ".png";
        }
    }

    public static final List<Anime> ANIME = Collections.unmodifiableList(Arrays.asList(
            new Anime(1, "Starlight Harbor", "Hoshi no Minato", "A lighthouse keeper's daughter charts the stars that guide lost ships home.",
                    "TV Series", 2021, "Ongoing", "Fall 2021", Arrays.asList("Adventure", "Drama"), 12, false, false, 0x2E86C1),
            new Anime(2, "Starlight Harbor (Dub)", "Hoshi no Minato", "A lighthouse keeper's daughter charts the stars that guide lost ships home.",
                    "TV Series", 2021, "Ongoing", "Fall 2021", Arrays.asList("Adventure", "Drama"), 8, true, false, 0x1B4F72),
            new Anime(3, "Iron Garden", "Tetsu no Niwa", "Two mechanics grow a garden inside an abandoned war machine.",
                    "TV Series", 2020, "Completed", "Spring 2020", Arrays.asList("Mecha", "Slice of Life"), 24, false, false, 0x7D6608),
            new Anime(4, "Paper Moon Detective", "Kami no Tsuki Tantei", "A detective made of paper solves cases before the rain comes.",
                    "TV Series", 2021, "Completed", "Summer 2021", Arrays.asList("Mystery", "Comedy"), 13, false, false, 0x6C3483),
            new Anime(5, "Cloud Sword Chronicle", "Yun Jian Lu", "A young swordsman climbs the nine cloud peaks to find his master.",
                    "ONA", 2021, "Ongoing", "Fall 2021", Arrays.asList("Action", "Fantasy"), 20, false, true, 0xB03A2E),
            new Anime(6, "Last Train to Aoba", "Aoba Yuki Shuuden", "Strangers on the last train of the night share one stop each.",
                    "Movie", 2019, "Completed", "Winter 2019", Arrays.asList("Drama", "Romance"), 1, false, false, 0x117A65)));

    private Catalog() {
    }

    /** A new episode of every ongoing anime airs. */
    static void air() {
        for (Anime a : ANIME) if (a.status.equals("Ongoing")) a.episodes++;
    }

    public static Anime bySlug(String slug) {
        for (Anime a : ANIME) if (a.slug.equals(slug)) return a;
        return null;
    }

    public static List<Anime> search(String keyword) {
        List<Anime> found = new ArrayList<>();
        for (Anime a : ANIME) if (a.matches(keyword)) found.add(a);
        return found;
    }

    public static List<String> genres() {
        List<String> all = new ArrayList<>();
        for (Anime a : ANIME) for (String g : a.genres) if (!all.contains(g)) all.add(g);
        Collections.sort(all);
        return all;
    }

    /** One page (from 1) of the given list, empty past the end. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        if (page < 1 || from >= list.size()) return Collections.emptyList();
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** A small PNG of one solid colour. */
    public static byte[] png(int rgb, int width, int height) {
        try {
            byte[] raw = new byte[height * (1 + width * 3)];
            for (int y = 0, i = 0; y < height; y++) {
                raw[i++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
