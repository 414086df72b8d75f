/*
 * Builds and rewrites anime page URLs for the streaming source currently chosen in ABCache.
 * convertSource keeps a stored URL when it already points at the chosen site; otherwise it moves
 * the URL's last path segment, or a slug of the anime name, onto that site's URL pattern. Any
 * exception while rewriting falls back to convertSourceWithDefaultUrl, which builds the URL from
 * the name alone. prepareName and toSlug are the two name-to-path converters, and generateArtUrl
 * reuses prepareName for cover images.
 */
package com.galrotia.animeboya.scrapers.anime;


import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public class URLHelper {

    /**
     * Rewrites only when backupStatus is non-null and its code exceeds NONE. Otherwise, or for a
     * source with no case below, the URL comes back unchanged. The source is read once here, so
     * the catch block uses the same value.
     */
    public static String convertSource(String url, AnimeWatchStatus backupStatus, String animeName) {
        int source = ABCache.getInstance().getSource();
        try {
            if (backupStatus != null && backupStatus.getCode() > AnimeWatchStatus.NONE.getCode()) {
                // last path segment, without a trailing ".html"
                int sep = url.lastIndexOf("/");
                int ext = url.endsWith(".html") ? url.lastIndexOf(".") : url.length();
                String name = url.substring(sep + 1, ext);
                switch (source) {
                    case Sources.SOURCE_GOGO_2:
                        if (url.startsWith("https://ww1.gogoanimes.org/"))
                            return url;
                        // 4anime and genoanime paths are not reused; the target path is rebuilt
                        // from animeName instead.
                        if (url.startsWith("https://4anime.to") || url.startsWith("https://genoanime.com/")) {
                            url = "https://ww1.gogoanimes.org/category/" + prepareName(animeName);
                        } else {
                            url = "https://ww1.gogoanimes.org/category/" + name;
                        }
                        break;
                    case Sources.SOURCE_ANIME_SERIES:
                        if (url.startsWith("https://animeseries.so/"))
                            break;
                        if (url.startsWith("https://4anime.to") || url.startsWith("https://genoanime.com/")) {
                            url = "https://animeseries.so/anime/" + prepareName(animeName) + ".html";
                        } else {
                            url = "https://animeseries.so/anime/" + name + ".html";
                        }
                        break;
                    case Sources.SOURCE_FOUR_ANIME:
                        if (!url.startsWith("https://4anime.to")) {
                            // Any non-4anime URL, including gogo or animeseries pages, is replaced
                            // by a toSlug form of animeName.
                            url = "https://4anime.to/anime/" + toSlug(animeName);
                        }
                        break;
                    case Sources.SOURCE_GENO_ANIME:
                        if (url.startsWith("https://genoanime.com/"))
                            return url;
                        break;
                    case Sources.SOURCE_GOGO:
                        if (url.startsWith("https://www19.gogoanime.io/")) {
                            url = url.replace("https://www19.gogoanime.io/", "https://www1.gogoanime.cm/");
                        } else if (!url.startsWith("https://www1.gogoanime.cm/")) {
                            if (url.startsWith("https://4anime.to") || url.startsWith("https://genoanime.com/")) {
                                url = "https://www1.gogoanime.cm/category/" + prepareName(animeName);
                            } else {
                                url = "https://www1.gogoanime.cm/category/" + name;
                            }
                        }
                }
            }
            System.out.println("Link:" + url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while rewriting, such as from a null url, is printed, and the URL is
            // rebuilt from animeName alone.
            return convertSourceWithDefaultUrl(source, url, animeName);
        }
    }

    /**
     * Ignores the incoming url for the four sources it handles and builds a fresh one from
     * animeName. For any other source, such as genoanime, url is returned as given.
     */
    public static String convertSourceWithDefaultUrl(int source, String url, String animeName) {
        switch (source) {
            case Sources.SOURCE_GOGO:
                url = "https://www1.gogoanime.cm/category/" + prepareName(animeName);
                break;
            case Sources.SOURCE_ANIME_SERIES:
                url = new StringBuilder("https://animeseries.so/anime/")
                        .append(prepareName(animeName))
                        .append(".html")
                        .toString();
                break;
            case Sources.SOURCE_FOUR_ANIME:
                url = new StringBuilder("https://4anime.to/anime/")
                        .append(toSlug(animeName))
                        .toString();
                break;
            case Sources.SOURCE_GOGO_2:
                url = "https://ww1.gogoanimes.org/category/" + prepareName(animeName);
                break;
            default:
        }
        return url;
    }

    public static String generateArtUrl(String name) {
        return new StringBuilder("https://cdnimg.xyz/cover/")
                .append(prepareName(name))
                .append(".png")
                .toString();
    }

    public static String prepareName(String name) {
        if (name.startsWith("?"))
            name = name.replaceFirst("/?", "-");
        // Example: " Naruto Shippuden: The Movie " is trimmed and lowercased, each space becomes a
        // dash, and every character other than an ASCII letter, digit or dash is dropped, giving
        // "naruto-shippuden-the-movie". Accented letters vanish entirely, so "Pokémon" becomes
        // "pokmon".
        return name.trim().toLowerCase(Locale.ENGLISH).replace(" ", "-").replaceAll("[^A-Za-z0-9\\-]", "");
    }

    /**
     * Unlike prepareName, this keeps the base of accented letters. "Pokémon XY" becomes
     * "Pokémon-XY", NFD splits é into e plus a combining accent, the accent is stripped, and
     * lowercasing gives "pokemon-xy". The input is not trimmed, so an outer space becomes a dash,
     * and underscores survive.
     */
    public static String toSlug(String input) {
        String noWhiteSpace = WHITESPACE.matcher(input).replaceAll("-");
        String normalized = Normalizer.normalize(noWhiteSpace, Normalizer.Form.NFD);
        String slug = NONLATIN.matcher(normalized).replaceAll("");
        return slug.toLowerCase(Locale.ENGLISH);
    }

    private static final Pattern NONLATIN = Pattern.compile("[^\\w-]");
    private static final Pattern WHITESPACE = Pattern.compile("[\\s]");
}
