/*
 * Holds an anime's links to external tracking services (MAL, AniList and Simkl ids) plus its list
 * state: status, progress and score. It round-trips through Gson and builds the JSON variable
 * objects for AniList add, update and delete requests. It also maps statuses for MAL and Simkl.
 * The update overload that takes a status writes that status into this object before building the
 * JSON.
 */
package com.galrotia.animeboya.models.anime;

import com.google.gson.Gson;
import com.galrotia.animeboya.utils.Log;

import org.json.JSONObject;

public class SyncData {

    private int malId;

    private int mediaId;

    private int mediaListId;

    private int progress;

    private int score;

    private int simklId;

    private AnimeWatchStatus status;

    public static SyncData fromJson(String json) {
        return new Gson().fromJson(json, SyncData.class);

    }

    public static String toJson(SyncData syncData) {

        return new Gson().toJson(syncData);

    }

    /**
     * Returns null when there is no status. Otherwise it builds an object from the enum constant's
     * name: for mediaId 21, CURRENT, progress 3 and score 8, the keys are mediaId 21, status
     * "CURRENT", progress 3 and score 8. The JSON is logged, and a JSON error also yields null.
     */
    public String getAniListAddVariable() {

        if (status == null)
            return null;

        JSONObject object = new JSONObject();

        try {

            object.put("mediaId", getMediaId());
            object.put("status", status.toString());
            object.put("progress", getProgress());
            object.put("score", getScore());

            final String json = object.toString();
            Log.log(json);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Uses only mediaListId, the list entry id, and not mediaId. There is no status check, so an
     * unset id is sent as 0.
     */
    public String getAniListDeleteVariable() {

        JSONObject object = new JSONObject();

        try {

            object.put("id", getMediaListId());

            final String json = object.toString();
            Log.log(json);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Same fields and null rules as the add variable.
     */
    public String getAniListUpdateVariable() {

        if (status == null)
            return null;

        JSONObject object = new JSONObject();

        try {

            object.put("mediaId", getMediaId());
            object.put("status", status.toString());
            object.put("progress", getProgress());
            object.put("score", getScore());

            final String json = object.toString();
            Log.log(json);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Maps WATCHING to CURRENT before building, and keeps the new status on this object, so later
     * getStatus calls see it.
     */
    public String getAniListUpdateVariable(AnimeWatchStatus status) {

        setStatus(status == AnimeWatchStatus.WATCHING ? AnimeWatchStatus.CURRENT : status);

        return getAniListUpdateVariable();

    }

    public int getMalId() {
        return malId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getMediaListId() {
        return mediaListId;
    }

    public int getProgress() {
        return progress;
    }

    public int getScore() {
        return score;
    }

    public int getSimklId() {
        return simklId;
    }

    /**
     * Matches by constant, not by code. Only the four listed constants get their own names; every
     * other one, including ON_HOLD, PLAN_TO_WATCH and the favourite states, falls through to
     * "watching". A null status throws NullPointerException from the switch.
     */
    public String getSimklStatus(AnimeWatchStatus status) {

        switch (status) {

            case PAUSED:
                return "hold";

            case COMPLETED:
                return "completed";

            case PLANNING:
                return "plantowatch";

            case DROPPED:
                return "notinteresting";

            default:
            case WATCHING:
                return "watching";

        }

    }

    public AnimeWatchStatus getStatus() {
        return status;
    }

    /**
     * Compares codes, so aliases collapse: CURRENT gives WATCHING, PAUSED or ON_HOLD gives
     * ON_HOLD, and PLANNING or PLAN_TO_WATCH gives PLAN_TO_WATCH. Other statuses return unchanged.
     * The status must be non-null.
     */
    public AnimeWatchStatus getStatusForMAL() {

        if (this.status.getCode() == AnimeWatchStatus.WATCHING.getCode())
            return AnimeWatchStatus.WATCHING;

        else if (this.status.getCode() == AnimeWatchStatus.PAUSED.getCode())
            return AnimeWatchStatus.ON_HOLD;

        else if (this.status.getCode() == AnimeWatchStatus.PLANNING.getCode())
            return AnimeWatchStatus.PLAN_TO_WATCH;

        return this.status;

    }

    public void setMalId(int malId) {
        this.malId = malId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaListId(int mediaListId) {
        this.mediaListId = mediaListId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSimklId(int simklId) {
        this.simklId = simklId;
    }

    public void setStatus(AnimeWatchStatus status) {
        this.status = status;
    }

}
