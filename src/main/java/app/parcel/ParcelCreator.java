package app.parcel;

import app.bytes.ByteBlob;
import app.tasks.BundleHolder;
import app.tasks.BundleRecord;
import app.tasks.ConditionalEvent;
import app.tasks.Event;
import app.tasks.EventConfig;
import app.tasks.EventRecord;
import app.tasks.IndexedValue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.internal.mlkit_vision_face_bundled.y_2;

import java.util.ArrayList;

public final class ParcelCreator implements Parcelable.Creator {
    /** Selects which parcelable type this creator builds. */
    public final int typeId;

    public ParcelCreator(int typeId) {
        this.typeId = typeId;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.typeId) {
            case 0: {
                int end = y_2.r(parcel);
                ArrayList items = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        y_2.q(parcel, header);
                    } else {
                        items = y_2.g(parcel, header, SizedTriple.CREATOR);
                    }
                }
                y_2.h(parcel, end);
                return new ItemList(items);
            }
            case 1: {
                int end = y_2.r(parcel);
                short firstShort = 0;
                int intValue = 0;
                short secondShort = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intValue = y_2.l(parcel, header);
                    } else if (fieldId == 2) {
                        y_2.s(parcel, header, 4);
                        firstShort = (short) parcel.readInt();
                    } else if (fieldId != 3) {
                        y_2.q(parcel, header);
                    } else {
                        y_2.s(parcel, header, 4);
                        secondShort = (short) parcel.readInt();
                    }
                }
                y_2.h(parcel, end);
                return new SizedTriple(intValue, firstShort, secondShort);
            }
            case 2: {
                int end = y_2.r(parcel);
                ItemList itemList = null;
                BytePairRecord bytePairRecord = null;
                FlagRecord flagRecord = null;
                FlaggedBytes flaggedBytes = null;
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        itemList = (ItemList) y_2.c(parcel, header, ItemList.CREATOR);
                    } else if (fieldId == 2) {
                        bytePairRecord = (BytePairRecord) y_2.c(parcel, header, BytePairRecord.CREATOR);
                    } else if (fieldId == 3) {
                        flagRecord = (FlagRecord) y_2.c(parcel, header, FlagRecord.CREATOR);
                    } else if (fieldId == 4) {
                        flaggedBytes = (FlaggedBytes) y_2.c(parcel, header, FlaggedBytes.CREATOR);
                    } else if (fieldId != 5) {
                        y_2.q(parcel, header);
                    } else {
                        text = y_2.d(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new CompositeRecord(itemList, bytePairRecord, flagRecord, flaggedBytes, text);
            }
            case 3: {
                int end = y_2.r(parcel);
                SingleStringRecord singleStringRecord = null;
                ItemListRecord itemListRecord = null;
                IconRecord iconRecord = null;
                UserDbQuery userDbQuery = null;
                MediaRecord mediaRecord = null;
                NestedRecord nestedRecord = null;
                EmptyRecord emptyRecord = null;
                OptionsRecord optionsRecord = null;
                TimedRecord timedRecord = null;
                QueryRecord queryRecord = null;
                SessionRecord sessionRecord = null;
                PrefsRecord prefsRecord = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\f':
                            sessionRecord = (SessionRecord) y_2.c(parcel, header, SessionRecord.CREATOR);
                            break;
                        case '\r':
                            prefsRecord = (PrefsRecord) y_2.c(parcel, header, PrefsRecord.CREATOR);
                            break;
                        default:
                            y_2.q(parcel, header);
                            break;
                        case '\u0002':
                            singleStringRecord = (SingleStringRecord) y_2.c(parcel, header, SingleStringRecord.CREATOR);
                            break;
                        case '\u0003':
                            itemListRecord = (ItemListRecord) y_2.c(parcel, header, ItemListRecord.CREATOR);
                            break;
                        case '\u0004':
                            iconRecord = (IconRecord) y_2.c(parcel, header, IconRecord.CREATOR);
                            break;
                        case '\u0005':
                            userDbQuery = (UserDbQuery) y_2.c(parcel, header, UserDbQuery.CREATOR);
                            break;
                        case '\u0006':
                            mediaRecord = (MediaRecord) y_2.c(parcel, header, MediaRecord.CREATOR);
                            break;
                        case '\u0007':
                            nestedRecord = (NestedRecord) y_2.c(parcel, header, NestedRecord.CREATOR);
                            break;
                        case '\b':
                            emptyRecord = (EmptyRecord) y_2.c(parcel, header, EmptyRecord.CREATOR);
                            break;
                        case '\t':
                            optionsRecord = (OptionsRecord) y_2.c(parcel, header, OptionsRecord.CREATOR);
                            break;
                        case '\n':
                            timedRecord = (TimedRecord) y_2.c(parcel, header, TimedRecord.CREATOR);
                            break;
                        case '\u000b':
                            queryRecord = (QueryRecord) y_2.c(parcel, header, QueryRecord.CREATOR);
                            break;
                    }
                }
                y_2.h(parcel, end);
                return new ProfileRecord(singleStringRecord, itemListRecord, iconRecord, userDbQuery, mediaRecord, nestedRecord, emptyRecord, optionsRecord, timedRecord, queryRecord, sessionRecord, prefsRecord);
            }
            case 4: {
                int end = y_2.r(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        y_2.q(parcel, header);
                    } else {
                        flag = y_2.i(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new FlagRecord(flag);
            }
            case 5: {
                int end = y_2.r(parcel);
                ByteBlob firstBlob = null;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        firstBytes = y_2.b(parcel, header);
                    } else if (fieldId != 2) {
                        y_2.q(parcel, header);
                    } else {
                        secondBytes = y_2.b(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                if (firstBytes == null) {
                    firstBlob = null;
                } else {
                    firstBlob = ByteBlob.u(firstBytes.length, firstBytes);
                }
                return new BytePairRecord(firstBlob, secondBytes == null ? null : ByteBlob.u(secondBytes.length, secondBytes));
            }
            case 6: {
                int end = y_2.r(parcel);
                boolean flag = false;
                ByteBlob blob = null;
                byte[] bytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        flag = y_2.i(parcel, header);
                    } else if (fieldId != 2) {
                        y_2.q(parcel, header);
                    } else {
                        bytes = y_2.b(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                if (bytes != null) {
                    blob = ByteBlob.u(bytes.length, bytes);
                }
                return new FlaggedBytes(flag, blob);
            }
            case 7: {
                int end = y_2.r(parcel);
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                byte[] fourthBytes = null;
                byte[] fifthBytes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            firstBytes = y_2.b(parcel, header);
                            break;
                        case 3:
                            secondBytes = y_2.b(parcel, header);
                            break;
                        case 4:
                            thirdBytes = y_2.b(parcel, header);
                            break;
                        case 5:
                            fourthBytes = y_2.b(parcel, header);
                            break;
                        case 6:
                            fifthBytes = y_2.b(parcel, header);
                            break;
                        default:
                            y_2.q(parcel, header);
                            break;
                    }
                }
                y_2.h(parcel, end);
                return new FiveBlobs(firstBytes, secondBytes, thirdBytes, fourthBytes, fifthBytes);
            }
            case 8: {
                int end = y_2.r(parcel);
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                String[] names = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        firstBytes = y_2.b(parcel, header);
                    } else if (fieldId == 3) {
                        secondBytes = y_2.b(parcel, header);
                    } else if (fieldId == 4) {
                        thirdBytes = y_2.b(parcel, header);
                    } else if (fieldId != 5) {
                        y_2.q(parcel, header);
                    } else {
                        int size = y_2.p(parcel, header);
                        int dataPosition = parcel.dataPosition();
                        if (size == 0) {
                            names = null;
                        } else {
                            names = parcel.createStringArray();
                            parcel.setDataPosition(dataPosition + size);
                        }
                    }
                }
                y_2.h(parcel, end);
                return new BlobsWithNames(firstBytes, secondBytes, thirdBytes, names);
            }
            case 9: {
                int end = y_2.r(parcel);
                int firstInt = 0;
                String text = null;
                int secondInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        firstInt = y_2.l(parcel, header);
                    } else if (fieldId == 3) {
                        text = y_2.d(parcel, header);
                    } else if (fieldId != 4) {
                        y_2.q(parcel, header);
                    } else {
                        secondInt = y_2.l(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new IntStringRecord(firstInt, secondInt, text);
            }
            case 10: {
                int end = y_2.r(parcel);
                String firstText = null;
                Boolean flag = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        firstText = y_2.d(parcel, header);
                    } else if (fieldId == 3) {
                        int size = y_2.p(parcel, header);
                        if (size == 0) {
                            flag = null;
                        } else {
                            y_2.t(parcel, size, 4);
                            flag = Boolean.valueOf(parcel.readInt() != 0);
                        }
                    } else if (fieldId == 4) {
                        secondText = y_2.d(parcel, header);
                    } else if (fieldId != 5) {
                        y_2.q(parcel, header);
                    } else {
                        thirdText = y_2.d(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new OptionalFlagRecord(flag, firstText, secondText, thirdText);
            }
            case 11: {
                int readInt = parcel.readInt();
                try {
                    return CodeEnum.fromCode(readInt);
                } catch (ActivityDelayedRunnable e) {
                    throw new RuntimeException(e);
                }
            }
            case 12: {
                int end = y_2.r(parcel);
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                long longValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        longValue = y_2.n(parcel, header);
                    } else if (fieldId == 2) {
                        firstBytes = y_2.b(parcel, header);
                    } else if (fieldId == 3) {
                        secondBytes = y_2.b(parcel, header);
                    } else if (fieldId != 4) {
                        y_2.q(parcel, header);
                    } else {
                        thirdBytes = y_2.b(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new LongBlobsRecord(longValue, firstBytes, secondBytes, thirdBytes);
            }
            case 13: {
                int end = y_2.r(parcel);
                ArrayList items = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        y_2.q(parcel, header);
                    } else {
                        items = y_2.g(parcel, header, LongBlobsRecord.CREATOR);
                    }
                }
                y_2.h(parcel, end);
                return new ItemListRecord(items);
            }
            case 14: {
                int end = y_2.r(parcel);
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        y_2.q(parcel, header);
                    } else {
                        y_2.i(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new EmptyRecord();
            }
            case 15: {
                int readInt = parcel.readInt();
                try {
                    return TypeEnum.fromCode(readInt);
                } catch (MessageRunnable e) {
                    throw new IllegalArgumentException(e);
                }
            }
            case 16: {
                int end = y_2.r(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        y_2.q(parcel, header);
                    } else {
                        text = y_2.d(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new SingleStringRecord(text);
            }
            case 17:
                return new ParcelImpl(parcel);
            case 18: {
                int end = y_2.r(parcel);
                String firstText = null;
                String secondText = null;
                ConditionalEvent conditionalEvent = null;
                String thirdText = null;
                Event event = null;
                Event secondEvent = null;
                Event thirdEvent = null;
                long firstLong = 0;
                long secondLong = 0;
                long thirdLong = 0;
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            firstText = y_2.d(parcel, header);
                            break;
                        case 3:
                            secondText = y_2.d(parcel, header);
                            break;
                        case 4:
                            conditionalEvent = (ConditionalEvent) y_2.c(parcel, header, ConditionalEvent.CREATOR);
                            break;
                        case 5:
                            firstLong = y_2.n(parcel, header);
                            break;
                        case 6:
                            flag = y_2.i(parcel, header);
                            break;
                        case 7:
                            thirdText = y_2.d(parcel, header);
                            break;
                        case 8:
                            event = (Event) y_2.c(parcel, header, Event.CREATOR);
                            break;
                        case 9:
                            secondLong = y_2.n(parcel, header);
                            break;
                        case 10:
                            secondEvent = (Event) y_2.c(parcel, header, Event.CREATOR);
                            break;
                        case 11:
                            thirdLong = y_2.n(parcel, header);
                            break;
                        case 12:
                            thirdEvent = (Event) y_2.c(parcel, header, Event.CREATOR);
                            break;
                        default:
                            y_2.q(parcel, header);
                            break;
                    }
                }
                y_2.h(parcel, end);
                return new EventRecord(firstText, secondText, conditionalEvent, firstLong, flag, thirdText, event, secondLong, secondEvent, thirdLong, thirdEvent);
            }
            case 19: {
                int end = y_2.r(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 1) {
                        y_2.q(parcel, header);
                    } else {
                        bundle = y_2.a(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new BundleHolder(bundle);
            }
            case 20: {
                int end = y_2.r(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if (((char) header) != 2) {
                        y_2.q(parcel, header);
                    } else {
                        bundle = y_2.a(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new BundleRecord(bundle);
            }
            case 21: {
                int end = y_2.r(parcel);
                String firstText = null;
                BundleRecord bundleRecord = null;
                String secondText = null;
                long longValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 2) {
                        firstText = y_2.d(parcel, header);
                    } else if (fieldId == 3) {
                        bundleRecord = (BundleRecord) y_2.c(parcel, header, BundleRecord.CREATOR);
                    } else if (fieldId == 4) {
                        secondText = y_2.d(parcel, header);
                    } else if (fieldId != 5) {
                        y_2.q(parcel, header);
                    } else {
                        longValue = y_2.n(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new Event(firstText, bundleRecord, secondText, longValue);
            }
            case 22: {
                int end = y_2.r(parcel);
                String text = null;
                long longValue = 0;
                int intValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        text = y_2.d(parcel, header);
                    } else if (fieldId == 2) {
                        longValue = y_2.n(parcel, header);
                    } else if (fieldId != 3) {
                        y_2.q(parcel, header);
                    } else {
                        intValue = y_2.l(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new IndexedValue(intValue, longValue, text);
            }
            case 23: {
                int end = y_2.r(parcel);
                long long11 = -2147483648L;
                String text2 = null;
                String text3 = null;
                String text4 = null;
                String text5 = null;
                String text8 = null;
                String text12 = null;
                String text19 = null;
                Boolean flag21 = null;
                ArrayList list23 = null;
                String text24 = null;
                String text27 = null;
                String text35 = null;
                long long6 = 0;
                long long7 = 0;
                long long13 = 0;
                long long14 = 0;
                long long22 = 0;
                long long29 = 0;
                long long34 = 0;
                boolean flag9 = true;
                boolean flag16 = true;
                boolean flag10 = false;
                int int15 = 0;
                boolean flag18 = false;
                boolean flag28 = false;
                int int32 = 0;
                String text25 = "";
                String text26 = "";
                String text31 = "";
                String text36 = "";
                int int30 = 100;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            text2 = y_2.d(parcel, header);
                            break;
                        case 3:
                            text3 = y_2.d(parcel, header);
                            break;
                        case 4:
                            text4 = y_2.d(parcel, header);
                            break;
                        case 5:
                            text5 = y_2.d(parcel, header);
                            break;
                        case 6:
                            long6 = y_2.n(parcel, header);
                            break;
                        case 7:
                            long7 = y_2.n(parcel, header);
                            break;
                        case '\b':
                            text8 = y_2.d(parcel, header);
                            break;
                        case '\t':
                            flag9 = y_2.i(parcel, header);
                            break;
                        case '\n':
                            flag10 = y_2.i(parcel, header);
                            break;
                        case 11:
                            long11 = y_2.n(parcel, header);
                            break;
                        case '\f':
                            text12 = y_2.d(parcel, header);
                            break;
                        case '\r':
                            long13 = y_2.n(parcel, header);
                            break;
                        case 14:
                            long14 = y_2.n(parcel, header);
                            break;
                        case 15:
                            int15 = y_2.l(parcel, header);
                            break;
                        case 16:
                            flag16 = y_2.i(parcel, header);
                            break;
                        case 17:
                        default:
                            y_2.q(parcel, header);
                            break;
                        case 18:
                            flag18 = y_2.i(parcel, header);
                            break;
                        case 19:
                            text19 = y_2.d(parcel, header);
                            break;
                        case 21: {
                            int size = y_2.p(parcel, header);
                            if (size == 0) {
                                flag21 = null;
                            } else {
                                y_2.t(parcel, size, 4);
                                flag21 = Boolean.valueOf(parcel.readInt() != 0);
                            }
                            break;
                        }
                        case 22:
                            long22 = y_2.n(parcel, header);
                            break;
                        case 23:
                            list23 = y_2.e(parcel, header);
                            break;
                        case 24:
                            text24 = y_2.d(parcel, header);
                            break;
                        case 25:
                            text25 = y_2.d(parcel, header);
                            break;
                        case 26:
                            text26 = y_2.d(parcel, header);
                            break;
                        case 27:
                            text27 = y_2.d(parcel, header);
                            break;
                        case 28:
                            flag28 = y_2.i(parcel, header);
                            break;
                        case 29:
                            long29 = y_2.n(parcel, header);
                            break;
                        case 30:
                            int30 = y_2.l(parcel, header);
                            break;
                        case 31:
                            text31 = y_2.d(parcel, header);
                            break;
                        case ' ':
                            int32 = y_2.l(parcel, header);
                            break;
                        case '\"':
                            long34 = y_2.n(parcel, header);
                            break;
                        case '#':
                            text35 = y_2.d(parcel, header);
                            break;
                        case '$':
                            text36 = y_2.d(parcel, header);
                            break;
                    }
                }
                y_2.h(parcel, end);
                return new EventConfig(text2, text3, text4, text5, long6, long7, text8, flag9, flag10, long11, text12, long13, long14, int15, flag16, flag18, text19, flag21, long22, list23, text24, text25, text26, text27, flag28, long29, int30, text31, int32, long34, text35, text36);
            }
            case 24: {
                int end = y_2.r(parcel);
                int intValue = 0;
                String firstText = null;
                Long optionalLong = null;
                Float optionalFloat = null;
                String secondText = null;
                String thirdText = null;
                Double optionalDouble = null;
                long longValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intValue = y_2.l(parcel, header);
                            break;
                        case 2:
                            firstText = y_2.d(parcel, header);
                            break;
                        case 3:
                            longValue = y_2.n(parcel, header);
                            break;
                        case 4:
                            optionalLong = y_2.o(parcel, header);
                            break;
                        case 5: {
                            int size = y_2.p(parcel, header);
                            if (size == 0) {
                                optionalFloat = null;
                            } else {
                                y_2.t(parcel, size, 4);
                                optionalFloat = parcel.readFloat();
                            }
                            break;
                        }
                        case 6:
                            secondText = y_2.d(parcel, header);
                            break;
                        case 7:
                            thirdText = y_2.d(parcel, header);
                            break;
                        case 8: {
                            int size = y_2.p(parcel, header);
                            if (size == 0) {
                                optionalDouble = null;
                            } else {
                                y_2.t(parcel, size, 8);
                                optionalDouble = parcel.readDouble();
                            }
                            break;
                        }
                        default:
                            y_2.q(parcel, header);
                            break;
                    }
                }
                y_2.h(parcel, end);
                return new ConditionalEvent(intValue, firstText, longValue, optionalLong, optionalFloat, secondText, thirdText, optionalDouble);
            }
            case 25: {
                app.state.CounterParcel counterParcel = new app.state.CounterParcel(parcel);
                counterParcel.count = parcel.readInt();
                return counterParcel;
            }
            case 26: {
                app.view.MotionParcel motionParcel = new app.view.MotionParcel(parcel);
                motionParcel.firstFloat = parcel.readFloat();
                motionParcel.secondFloat = parcel.readFloat();
                motionParcel.firstFlag = parcel.readByte() != 0;
                motionParcel.thirdFloat = parcel.readFloat();
                motionParcel.firstInt = parcel.readInt();
                motionParcel.secondInt = parcel.readInt();
                motionParcel.thirdInt = parcel.readInt();
                motionParcel.fourthInt = parcel.readInt();
                motionParcel.fifthInt = parcel.readInt();
                motionParcel.secondFlag = parcel.readByte() != 0;
                motionParcel.thirdFlag = parcel.readByte() != 0;
                return motionParcel;
            }
            case 27: {
                int end = y_2.r(parcel);
                Intent intent = null;
                int firstInt = 0;
                int secondInt = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        firstInt = y_2.l(parcel, header);
                    } else if (fieldId == 2) {
                        secondInt = y_2.l(parcel, header);
                    } else if (fieldId != 3) {
                        y_2.q(parcel, header);
                    } else {
                        intent = (Intent) y_2.c(parcel, header, Intent.CREATOR);
                    }
                }
                y_2.h(parcel, end);
                return new app.common.IntentRecord(firstInt, secondInt, intent);
            }
            case 28: {
                int end = y_2.r(parcel);
                String text = null;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        list = y_2.e(parcel, header);
                    } else if (fieldId != 2) {
                        y_2.q(parcel, header);
                    } else {
                        text = y_2.d(parcel, header);
                    }
                }
                y_2.h(parcel, end);
                return new app.common.NamedListRecord(text, list);
            }
            default: {
                int end = y_2.r(parcel);
                int intValue = 0;
                app.model.WrappedRecord wrappedRecord = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intValue = y_2.l(parcel, header);
                    } else if (fieldId != 2) {
                        y_2.q(parcel, header);
                    } else {
                        wrappedRecord = (app.model.WrappedRecord) y_2.c(parcel, header, app.model.WrappedRecord.CREATOR);
                    }
                }
                y_2.h(parcel, end);
                return new app.common.IndexedWrapper(intValue, wrappedRecord);
            }
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.typeId) {
            case 0:
                return new ItemList[size];
            case 1:
                return new SizedTriple[size];
            case 2:
                return new CompositeRecord[size];
            case 3:
                return new ProfileRecord[size];
            case 4:
                return new FlagRecord[size];
            case 5:
                return new BytePairRecord[size];
            case 6:
                return new FlaggedBytes[size];
            case 7:
                return new FiveBlobs[size];
            case 8:
                return new BlobsWithNames[size];
            case 9:
                return new IntStringRecord[size];
            case 10:
                return new OptionalFlagRecord[size];
            case 11:
                return new CodeEnum[size];
            case 12:
                return new LongBlobsRecord[size];
            case 13:
                return new ItemListRecord[size];
            case 14:
                return new EmptyRecord[size];
            case 15:
                return new TypeEnum[size];
            case 16:
                return new SingleStringRecord[size];
            case 17:
                return new ParcelImpl[size];
            case 18:
                return new EventRecord[size];
            case 19:
                return new BundleHolder[size];
            case 20:
                return new BundleRecord[size];
            case 21:
                return new Event[size];
            case 22:
                return new IndexedValue[size];
            case 23:
                return new EventConfig[size];
            case 24:
                return new ConditionalEvent[size];
            case 25:
                return new app.state.CounterParcel[size];
            case 26:
                return new app.view.MotionParcel[size];
            case 27:
                return new app.common.IntentRecord[size];
            case 28:
                return new app.common.NamedListRecord[size];
            default:
                return new app.common.IndexedWrapper[size];
        }
    }
}
