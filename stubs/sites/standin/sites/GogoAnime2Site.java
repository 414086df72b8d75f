// Stand-in for GogoAnime2 (source 3): ww1.gogoanimes.org, the same site as GogoAnimeSite with its
// page names without ".html", its A-Z bar read by text() and its details page without the leading dummy p.
// The recent and ongoing feeds, the episode-list ajax and the covers stay with GogoAnimeSite
// (ajax.apimovie.xyz, cdnimg.xyz).
package standin.sites;

public final class GogoAnime2Site extends GogoAnimeSite {

    @Override
    String host() {
        return "ww1.gogoanimes.org";
    }

    @Override
    String ext() {
        return "";
    }

    @Override
    public String[] hosts() {
        return new String[]{host()};
    }

    @Override
    String letters() {
        StringBuilder b = new StringBuilder("<ul>");
        for (char c = 'A'; c <= 'Z'; c++) b.append("<li class=\"first-char\"><a href=\"anime-list-").append(c).append("\">").append(c).append("</a></li>");
        return b.append("</ul>").toString();
    }

    @Override
    String info(Catalog.Anime a) {
        return super.info(a).replaceFirst("^<p></p>", "");
    }
}
