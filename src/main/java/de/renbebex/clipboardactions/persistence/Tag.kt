/*
 * Tags are either a ContentTag constant or free custom text. Both turn into a single string:
 * toDbString gives "#" plus the enum name for a content tag and the raw text for a custom one, and
 * parse maps that string back to a tag. Parceling also writes one string per tag, and each CREATOR
 * reads that string back.
 */
package de.renbebex.clipboardactions.persistence

import android.os.Parcel
import android.os.Parcelable
import de.renbebex.clipboardactions.cliphandler.ContentTag

sealed class Tag : Parcelable {

    companion object {
        /**
         * A leading "#" makes this a content tag. The rest must match a ContentTag name exactly,
         * or valueOf throws IllegalArgumentException. Custom text with a "#" further on stays
         * custom.
         */
        fun parse(tag: String): Tag {
            if (tag.startsWith("#")) {
                return Tag.Content(ContentTag.valueOf(tag.substring(1)))
            } else {
                return Tag.Custom(tag)
            }
        }
    }

    class Content(val contentTag: ContentTag) : Tag() {

        companion object {

            /**
             * Shared instances for convenience; equality is by contentTag, so a new
             * Content(ContentTag.DELETED) equals DELETED.
             */
            val DELETED = Content(ContentTag.DELETED)

            val ARCHIVED = Content(ContentTag.ARCHIVED)

            @JvmField
            val CREATOR: Parcelable.Creator<Content> = object : Parcelable.Creator<Content> {
                override fun createFromParcel(parcel: Parcel): Content {
                    // The string must be a ContentTag name as written by writeToParcel, otherwise
                    // valueOf throws IllegalArgumentException.
                    return Content(ContentTag.valueOf(parcel.readString()))
                }

                override fun newArray(size: Int): Array<Content?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * For example DELETED becomes "#DELETED", which parse turns back into
         * Content(ContentTag.DELETED).
         */
        override fun toDbString(): String = "#" + contentTag.name

        override fun toString(): String {
            // Display form only: lower-cased and without "#", so it can't be fed to parse.
            return contentTag.name.toLowerCase()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Content) return false

            if (contentTag != other.contentTag) return false

            return true
        }

        override fun hashCode(): Int {
            return contentTag.hashCode()
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(contentTag.name)
        }

    }

    class Custom(private val text: String) : Tag() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
                override fun createFromParcel(parcel: Parcel): Custom {
                    return Custom(parcel.readString())
                }

                override fun newArray(size: Int): Array<Custom?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun toDbString() = text

        override fun toString(): String = text

        override fun describeContents() = 0

        override fun equals(other: Any?): Boolean =
                this === other || (other is Custom && text == other.text)

        override fun hashCode(): Int = text.hashCode()

        /**
         * Exactly one string is written, matching the single readString in CREATOR.
         */
        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(text)
        }

    }

    abstract fun toDbString(): String

}
