/*
 * Serializable photo record whose identity is its id alone. Two instances with the same id are
 * equal and hash alike, even if rank or url differ.
 */
package com.caldalin.caldalin.models;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    public String id;
    public String rank;
    public String url;

    public PhotoModel(String id, String rank, String url) {
        this.id = id;
        this.rank = rank;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoModel that = (PhotoModel) o;

        // Equal when both ids are null or both ids are equal strings. rank and url are ignored.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        // Uses only id, to match equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
