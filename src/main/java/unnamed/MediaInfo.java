/*
 * Plain holder for a media item's title, artist, album, genre, duration and file size, read and
 * written through getters and setters. Text fields start as empty strings and numbers as 0, so
 * they are never null unless a setter stores null.
 */
package unnamed;

public class MediaInfo {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String genre = "";
    public long duration = 0L;
    public long fileSize = 0L;

    public long getDuration() {
        return duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getArtist() {
        return artist;
    }
}
