/*
 * Callback that receives the Anime a user selects.
 */
package com.galrotia.animeboya.models.anime;

public interface AnimeClickListener {

    void onClick(Anime anime);

}
