/*
 * Persists game settings, three best-score tables and up to four in-progress games in MIDP record
 * stores. Each entry of saveNames is its own store: index 0 holds the settings and indices 1 to 4
 * each hold one saved game. The settings record carries the slotUsed flags, so a change to them
 * lasts across restarts only once save runs afterwards, as autoSave does. Every read or write
 * follows openStore, RecordStream open, data-stream I/O and closeStore, and each reader must take
 * fields in exactly the order its matching writer puts them. Loading a game rebuilds Bowler and
 * BowlingGameScreen objects (plus a BowlingGame for a tournament) and pushes the screen onto the
 * midlet, while the static helpers act through the instance the constructor registers.
 */
package bowling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * The constructor overwrites instance each time, so the static helpers act on whichever object was
 * built last.
 */
public final class SaveManager {
    // Единственный экземпляр (паттерн Singleton)
    public static SaveManager instance = null;

    /**
     * The array index is the slot number used by every method here; deleteSlot removes a saved
     * game by deleting the whole store with that name.
     */
    private static String[] saveNames = new String[]{
            "GameSettings",   // настройки и лучшие результаты
            "SingleSolo",    // сохранение для соло-игры
            "SingleCPU",     // сохранение для игры против CPU
            "SingleP2",      // сохранение для игры вдвоём
            "Tournament"     // сохранение для турнира
    };

    // Значения, возвращаемые для каждого занятого слота
    private static int[] recordIds = new int[]{5, 43, 25, 27, 44};

    // Занят ли слот сохранения
    private boolean[] slotUsed;

    // Открытое хранилище и поток для чтения/записи одного сейва
    private RecordStore store;
    /**
     * Both store and recordSlot are non-null only between openStore and closeStore, and openStore
     * closes any leftover pair first, so at most one store is open at a time.
     */
    private RecordStream recordSlot;

    // Лучшие результаты для каждой сложности
    public BestScores bestEasy;
    /**
     * raiseBest and resetBest index the tables as 0 easy, 1 normal, 2 hard; save writes them in
     * that order, four ints each, and loadFromStore reads them back in the same order.
     */
    public BestScores bestNormal;
    public BestScores bestHard;


    // Число, сохраняемое вместе с настройками
    public int savedIndex = 0;

    // Флаг, сохраняемый вместе с настройками (по умолчанию true)
    public boolean resumable = true;

    // Конструктор: загрузка настроек, при неудаче запись значений по умолчанию
    public SaveManager() {
        // This must come before load, because load calls setResumable, which writes through
        // instance and would fail while it is still null.
        SaveManager.instance = this;
        // One flag per saveNames entry, five in all; they start false and are then overwritten by
        // the first five booleans of the settings record.
        this.slotUsed = new boolean[SaveManager.saveNames.length];
        // When load returns false, save writes whatever values load left behind, which after a
        // read error are the defaults set in loadFromStore, so the next start finds a complete
        // record.
        if (!this.load()) {
            this.save();
        }
    }

    // поднять первый результат для сложности до значения, если оно больше
    public static final void raiseBest(int difficulty, int value) {
        // Before any SaveManager exists this does nothing; otherwise difficulty must be 0, 1 or 2
        // to index the three-entry array below.
        if (SaveManager.instance == null) {
            return;
        }
        BestScores[] tmp = new BestScores[3];
        tmp[0] = SaveManager.instance.bestEasy;
        tmp[1] = SaveManager.instance.bestNormal;
        tmp[2] = SaveManager.instance.bestHard;
        // Only the first entry is compared and raised, and second to fourth stay as they are.
        // Example: with bestNormal.first at 120, raiseBest(1, 150) stores 150 while raiseBest(1,
        // 100) leaves 120. The change stays in memory until save runs.
        if (tmp[difficulty].first < value) {
            tmp[difficulty].first = value;
        }
    }

    // сброс лучших результатов
    public static final void resetBest() {
        // Like raiseBest, this does nothing before the singleton exists.
        if (SaveManager.instance == null) {
            return;
        }
        BestScores[] tmp = new BestScores[3];
        tmp[0] = SaveManager.instance.bestEasy;
        tmp[1] = SaveManager.instance.bestNormal;
        tmp[2] = SaveManager.instance.bestHard;
        // All four entries of all three tables are zeroed in memory only; a later save is needed
        // to make the reset persist.
        for (int i = 0; i < 3; i++) {
            tmp[i].first = 0;
            tmp[i].second = 0;
            tmp[i].third = 0;
            tmp[i].fourth = 0;
        }
    }

    // задать флаг resumable у экземпляра
    private static void setResumable(boolean resumable) {
        // Writes through instance rather than this, so it relies on the constructor having set
        // instance first.
        SaveManager.instance.resumable = resumable;
    }

    // сохранить настройки и лучшие результаты
    public final boolean save() {
        // Settings always go to store 0, and each failure after the store is open closes it before
        // returning false.
        if (!this.openStore(SaveManager.saveNames[0])) {
            return false;
        }
        // Writers open the stream with false and ask for its output stream; the readers open with
        // true and ask for the input stream.
        if (!this.recordSlot.open(false)) {
            this.closeStore();
            return false;
        }
        DataOutputStream output;
        if ((output = this.recordSlot.getOutput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            // The record holds five occupancy booleans, difficulty, lane, three player ints,
            // volume, four ints for each of the easy, normal and hard tables, the resumable flag
            // and savedIndex, in that order.
            for (int i = 0; i < this.slotUsed.length; i++) {
                output.writeBoolean(this.slotUsed[i]);
            }
            Bowler bowler0 = null;
            Bowler bowler1 = null;
            if (OptionsScreen2.instance != null) {
                bowler0 = OptionsScreen2.instance.players[0];
                bowler1 = OptionsScreen2.instance.players[1];
            }
            // Difficulty and lane come from static fields, so they are written even when no
            // options screen instance exists.
            output.writeInt(OptionsScreen2.difficultyIndex);
            output.writeInt(OptionsScreen2.laneIndex);
            // The three player ints are the first bowler's type, a 1, and the second bowler's type
            // or 0 when there is none; without an options screen they are 0, 1, 0. loadFromStore
            // uses the first as lastSelection and skips the other two.
            if (OptionsScreen2.instance != null) {
                output.writeInt(bowler0.type);
                if (bowler1 == null) {
                    output.writeInt(1);
                    output.writeInt(0);
                }
                else if (bowler1.mode == 1) {
                    output.writeInt(1);
                    output.writeInt(bowler1.type);
                }
                else {
                    output.writeInt(1);
                    output.writeInt(bowler1.type);
                }
            }
            else {
                output.writeInt(0);
                output.writeInt(1);
                output.writeInt(0);
            }
            output.writeInt(SoundManager.getVolume());
            // A missing table is created for later use and zeros are written in its place, so the
            // record always keeps its twelve score ints.
            if (this.bestEasy == null) {
                this.bestEasy = new BestScores();
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
            }
            else {
                output.writeInt(this.bestEasy.first);
                output.writeInt(this.bestEasy.second);
                output.writeInt(this.bestEasy.third);
                output.writeInt(this.bestEasy.fourth);
            }
            if (this.bestNormal == null) {
                this.bestNormal = new BestScores();
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
            }
            else {
                output.writeInt(this.bestNormal.first);
                output.writeInt(this.bestNormal.second);
                output.writeInt(this.bestNormal.third);
                output.writeInt(this.bestNormal.fourth);
            }
            if (this.bestHard == null) {
                this.bestHard = new BestScores();
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
                output.writeInt(0);
            }
            else {
                output.writeInt(this.bestHard.first);
                output.writeInt(this.bestHard.second);
                output.writeInt(this.bestHard.third);
                output.writeInt(this.bestHard.fourth);
            }
            // The flag and savedIndex go last, which is where loadFromStore reads them.
            output.writeBoolean(this.resumable);
            output.writeInt(this.savedIndex);
            output.close();
        }
        catch (Exception r) {
            // Any exception from the writes ends here: the store is closed and false returned,
            // with in-memory values untouched.
            r.printStackTrace();
            this.closeStore();
            return false;
        }
        // Success also needs a clean close, since closeStore returns false when the stream close
        // fails.
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }


    // загрузить настройки и лучшие результаты
    public final boolean load() {
        // loadFromStore may set resumable from the record or reset it to true; the result is then
        // pushed to instance, which is this object during construction.
        boolean result = this.loadFromStore();
        SaveManager.setResumable(this.resumable);
        return result;
    }

    // чтение настроек из хранилища; при ошибке чтения выставляются значения по умолчанию
    private boolean loadFromStore() {
        if (!this.openStore(SaveManager.saveNames[0])) {
            return false;
        }
        if (!this.recordSlot.open(true)) {
            this.closeStore();
            return false;
        }
        DataInputStream input;
        if ((input = this.recordSlot.getInput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            // Fields are read in exactly the order save writes them, so a shift in either method
            // would misassign every later value.
            for (int i = 0; i < this.slotUsed.length; i++) {
                this.slotUsed[i] = input.readBoolean();
            }
            OptionsScreen2.difficultyIndex = input.readInt();
            int temp = input.readInt();
            // A lane outside 0 to LaneScene.laneNames.length - 1 rejects the record: the store is
            // closed and false returned, with slotUsed and difficultyIndex already overwritten and
            // no defaults applied. Example: with four lane names a stored 4 is rejected and 3 is
            // accepted.
            if (temp < 0) {
                this.closeStore();
                return false;
            }
            else if (temp >= LaneScene.laneNames.length) {
                this.closeStore();
                return false;
            }
            OptionsScreen2.laneIndex = temp;
            // The first player int becomes lastSelection, clamped to 1..4: a stored 0 or -2 gives
            // 1, 7 gives 4, and 3 stays 3.
            OptionsScreen2.lastSelection = input.readInt();
            if (OptionsScreen2.lastSelection <= 0) {
                OptionsScreen2.lastSelection = 1;
            }
            else if (OptionsScreen2.lastSelection > 4) {
                OptionsScreen2.lastSelection = 4;
            }
            // The opponent index is always reset to 1, and the two remaining player ints are read
            // only to move the stream past them.
            OptionsScreen2.savedOpponentIndex = 1;
            input.readInt();
            input.readInt();
            SoundManager.setVolume(input.readInt());
            final int easyFirst = input.readInt();
            final int easySecond = input.readInt();
            final int easyThird = input.readInt();
            final int easyFourth = input.readInt();
            // With no table yet, one is built from the four stored values; an existing table
            // instead receives them through raise, so the result depends on raise rather than on a
            // plain overwrite.
            if (null == this.bestEasy) {
                this.bestEasy = new BestScores() {
                    {
                        first = easyFirst;
                        second = easySecond;
                        third = easyThird;
                        fourth = easyFourth;
                    }
                };
            }
            else {
                this.bestEasy.raise(easyFirst, easySecond, easyThird, easyFourth);
            }
            final int normalFirst = input.readInt();
            final int normalSecond = input.readInt();
            final int normalThird = input.readInt();
            final int normalFourth = input.readInt();
            if (null == this.bestNormal) {
                this.bestNormal = new BestScores() {
                    {
                        first = normalFirst;
                        second = normalSecond;
                        third = normalThird;
                        fourth = normalFourth;
                    }
                };
            }
            else {
                this.bestNormal.raise(normalFirst, normalSecond, normalThird, normalFourth);
            }
            final int hardFirst = input.readInt();
            final int hardSecond = input.readInt();
            final int hardThird = input.readInt();
            final int hardFourth = input.readInt();
            if (null == this.bestHard) {
                this.bestHard = new BestScores() {
                    {
                        first = hardFirst;
                        second = hardSecond;
                        third = hardThird;
                        fourth = hardFourth;
                    }
                };
            }
            else {
                this.bestHard.raise(hardFirst, hardSecond, hardThird, hardFourth);
            }
            // A failure reading just this flag sets it to true instead of jumping to the full
            // reset below; savedIndex is still read afterwards, and a failure there does reach
            // that reset.
            try {
                this.resumable = input.readBoolean();
            }
            catch (Exception ignored) {
                this.resumable = true;
            }
            this.savedIndex = input.readInt();
            input.close();
        }
        catch (Exception r) {
            // Any exception above, including reading past the end of a short record, restores
            // defaults: difficulty and lane 0, lastSelection and opponent index 1, volume 80, all
            // best scores zero, resumable true and savedIndex 0. slotUsed keeps whatever flags
            // were read before the failure.
            OptionsScreen2.difficultyIndex = 0;
            OptionsScreen2.laneIndex = 0;
            OptionsScreen2.lastSelection = 1;
            OptionsScreen2.savedOpponentIndex = 1;
            SoundManager.setVolume(80);
            this.bestEasy = new BestScores() {
                {
                    first = 0;
                    second = 0;
                    third = 0;
                    fourth = 0;
                }
            };
            this.bestNormal = new BestScores() {
                {
                    first = 0;
                    second = 0;
                    third = 0;
                    fourth = 0;
                }
            };
            this.bestHard = new BestScores() {
                {
                    first = 0;
                    second = 0;
                    third = 0;
                    fourth = 0;
                }
            };
            this.resumable = true;
            this.savedIndex = 0;
            this.closeStore();
            return false;
        }
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }


    // сохранить текущую игру в её слот, заменив прежнее сохранение
    public final boolean autoSave(Displayable canvas) {
        int index = 0;
        // With no game screen there is nothing to save.
        if (BowlingGameScreen.instance == null) {
            return false;
        }
        // 1 — соло, 2 — SingleCPU, 3 — SingleP2, 4 — турнир
        if (BowlingGameScreen.instance.game != null) {
            index = 4;
        }
        else if (BowlingGameScreen.bowlers[1] == null) {
            index = 1;
        }
        else if (BowlingGameScreen.bowlers[1].mode == 2) {
            index = 3;
        }
        else {
            index = 2;
        }
        // The slot's old store is deleted before writing so a new save never mixes with old data;
        // if that deletion fails, the old save stays and false is returned.
        if (index >= 0 && index < this.slotUsed.length) {
            if (this.slotUsed[index] && !this.deleteSlot(index)) {
                return false;
            }
        }
        boolean result;
        switch (index) {
            case 1:
            case 2:
            case 3: {
                result = this.saveSlot(index);
                break;
            }
            case 4: {
                result = this.saveTournament();
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        // Only a successful write marks the slot used, and save then rewrites the settings record
        // so the flag survives a restart.
        if (result) {
            this.slotUsed[index] = true;
            this.save();
        }
        return result;
    }

    // возобновить сохраненную игру по её номеру среди занятых слотов
    public final boolean resumeSlot(int savedIndex, BaseScreen screen) {
        int index = 0;
        if (this.slotUsed == null) {
            return false;
        }
        // savedIndex counts only occupied slots 1 to 4 in ascending order, the same order as
        // getUsedSlots' result. Example: with slots 2 and 4 occupied, 0 picks slot 2 and 1 picks
        // slot 4, while 2 leaves index at -1 and the method returns false.
        int count = 0;
        index = -1;
        int slot = 1;
        while (slot < this.slotUsed.length) {
            if (this.slotUsed[slot]) {
                if (count == savedIndex) {
                    index = slot;
                }
                ++count;
            }
            ++slot;
        }
        if (index < 0 || index >= this.slotUsed.length) {
            return false;
        }
        boolean result;
        // Slots 1 to 3 share one format and loader, and slot 4 uses the tournament format; a
        // successful load has already pushed the game screen.
        switch (index) {
            case 1:
            case 2:
            case 3: {
                result = this.loadSlot(index);
                break;
            }
            case 4: {
                result = this.loadTournament();
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    // удалить сейв
    public final boolean deleteSlot(int slot) {
        // Out-of-range or unoccupied slots are refused, so deleting an empty slot reports false
        // rather than success.
        if (this.slotUsed == null || slot < 0 || slot >= this.slotUsed.length) {
            return false;
        }
        if (!this.slotUsed[slot]) {
            return false;
        }
        try {
            // The whole store of that name is removed, not one record; openStore recreates it
            // empty on the next write.
            RecordStore.deleteRecordStore(SaveManager.saveNames[slot]);
        }
        catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        // Only the in-memory flag changes, and the settings record still lists the slot until save
        // runs.
        this.slotUsed[slot] = false;
        return true;
    }

    // значения recordIds для занятых слотов (без настроек); null, если занятых нет
    protected final int[] getUsedSlots() {
        // Two passes over slots 1 to 4: the first counts occupied slots to size the array and the
        // second fills it in slot order. Example: with slots 1 and 3 occupied the result is
        // {recordIds[1], recordIds[3]}, that is {43, 27}.
        int count = 0;
        if (this.slotUsed == null) {
            return null;
        }
        int i = 1;
        while (i < this.slotUsed.length) {
            if (this.slotUsed[i]) {
                ++count;
            }
            ++i;
        }
        // With no occupied slot the result is null, not an empty array, so callers must check for
        // null.
        if (count == 0) {
            return null;
        }
        int[] result = new int[count];
        int pos = 0;
        int j = 1;
        while (j < this.slotUsed.length) {
            if (this.slotUsed[j]) {
                result[pos] = SaveManager.recordIds[j];
                ++pos;
            }
            ++j;
        }
        return result;
    }

    // сохранить данные сейва
    private boolean saveSlot(int slot) {
        if (!this.openStore(SaveManager.saveNames[slot])) {
            return false;
        }
        if (!this.recordSlot.open(false)) {
            this.closeStore();
            return false;
        }
        DataOutputStream output;
        if ((output = this.recordSlot.getOutput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            final Bowler player0 = BowlingGameScreen.bowlers[0];
            final Bowler player1 = BowlingGameScreen.bowlers[1];
            // loadSlot reads this order back: first bowler type, lane, a mode marker (0 for no
            // second bowler, 1 when its mode is 1, otherwise 2), second bowler type or 0,
            // difficulty, current frame, current bowler, ball, ten pin flags, then eleven frames
            // of three scores per bowler.
            output.writeInt(player0.type);
            output.writeInt(OptionsScreen2.laneIndex);
            if (player1 == null) {
                output.writeInt(0);
                output.writeInt(0);
            }
            else if (player1.mode == 1) {
                output.writeInt(1);
                output.writeInt(player1.type);
            }
            else {
                output.writeInt(2);
                output.writeInt(player1.type);
            }
            output.writeInt(OptionsScreen2.difficultyIndex);
            output.writeInt(BowlingGameScreen.instance.currentFrame);
            output.writeInt(BowlingGameScreen.currentBowler);
            output.writeInt(BowlingGameScreen.instance.ball);
            for (int i = 0; i < 10; i++) {
                output.writeBoolean(BowlingGameScreen.instance.pinsDown[i]);
            }
            // Each frame block is 33 ints, 132 bytes; with the 8 header ints (32 bytes) and 10
            // one-byte pin flags a solo record is 174 bytes and a two-bowler record is 306.
            for (int i = 0; i < 11; i++) {
                output.writeInt(player0.frames[i].firstScore);
                output.writeInt(player0.frames[i].secondScore);
                output.writeInt(player0.frames[i].thirdScore);
            }
            // The second block is written only when a second bowler exists, and loadSlot skips
            // reading it when the marker is 0.
            if (player1 != null) {
                for (int i = 0; i < 11; i++) {
                    output.writeInt(player1.frames[i].firstScore);
                    output.writeInt(player1.frames[i].secondScore);
                    output.writeInt(player1.frames[i].thirdScore);
                }
            }
            output.close();
        }
        catch (IOException r) {
            // Only IOException is caught here; other exceptions propagate with the store still
            // open until the next openStore closes it.
            r.printStackTrace();
            this.closeStore();
            return false;
        }
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }

    // загрузить сохранённую игру и открыть её экран
    private boolean loadSlot(int slot) {
        if (!this.openStore(SaveManager.saveNames[slot])) {
            return false;
        }
        if (!this.recordSlot.open(true)) {
            this.closeStore();
            return false;
        }
        DataInputStream input;
        if ((input = this.recordSlot.getInput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            // The current game and screen references are dropped and the collector is asked to run
            // before new bowlers and a screen are allocated, so the old objects can be reclaimed
            // first.
            BowlingGame.instance = null;
            BowlingGameScreen.instance = null;
            System.gc();
            final Bowler player0 = new Bowler();
            Bowler player = null;
            player0.selectModel(input.readInt());
            OptionsScreen2.laneIndex = input.readInt();
            int mode = input.readInt();
            int type = input.readInt();
            // Marker 0 means no second bowler: its type int is still read to keep the stream
            // aligned, then discarded, and no second frame block is read. Marker 1 sets mode 1,
            // and marker 2 leaves the mode a new Bowler has.
            if (mode != 0) {
                player = new Bowler();
                if (mode == 1) {
                    player.mode = 1;
                }
                player.selectModel(type);
            }
            OptionsScreen2.difficultyIndex = input.readInt();
            final int currentFrame = input.readInt();
            final int currentBowler = input.readInt();
            final int ball = input.readInt();
            boolean[] pinsDown = new boolean[10];
            for (int i = 0; i < pinsDown.length; i++) {
                pinsDown[i] = input.readBoolean();
            }
            for (int i = 0; i < 11; i++) {
                player0.frames[i].firstScore = input.readInt();
                player0.frames[i].secondScore = input.readInt();
                player0.frames[i].thirdScore = input.readInt();
            }
            if (player != null) {
                for (int i = 0; i < 11; i++) {
                    player.frames[i].firstScore = input.readInt();
                    player.frames[i].secondScore = input.readInt();
                    player.frames[i].thirdScore = input.readInt();
                }
            }
            input.close();
            // The screen is built with no tournament game, then the saved frame, bowler and ball
            // are applied to it.
            BowlingGameScreen menuScreen = new BowlingGameScreen(player0, player, null);
            menuScreen.currentFrame = currentFrame;
            BowlingGameScreen.currentBowler = currentBowler;
            menuScreen.ball = ball;
            // Pins are copied through BowlingGameScreen.instance, which was cleared above, so this
            // needs the screen constructor to have set it to the new screen.
            for (int i = 0; i < 10; i++) {
                BowlingGameScreen.instance.pinsDown[i] = pinsDown[i];
            }
            System.gc();
            // The screen is pushed before closeStore, so a failed close returns false even though
            // the game is already shown.
            tBowlingMidlet.game.pushScreen(23, menuScreen);
        }
        catch (IOException r) {
            r.printStackTrace();
            this.closeStore();
            return false;
        }
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }

    // сохранить состояние турнира
    private boolean saveTournament() {
        // Nothing is saved without a tournament or while its cursor is negative.
        if (BowlingGame.instance == null || BowlingGame.instance.cursor < 0) {
            return false;
        }
        if (!this.openStore(SaveManager.saveNames[4])) {
            return false;
        }
        if (!this.recordSlot.open(false)) {
            this.closeStore();
            return false;
        }
        DataOutputStream output;
        if ((output = this.recordSlot.getOutput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            final Bowler player0 = BowlingGame.instance.players[0];
            final Bowler player1 = BowlingGame.instance.players[1];
            // Frame, ball and pins come from the tournament's own screen, not from
            // BowlingGameScreen.instance.
            final BowlingGameScreen screen = BowlingGame.instance.screen;
            // Header and frames match saveSlot, except that the second bowler must exist and the
            // marker is 1 or 2, never 0; cursor, count and three scores follow, then cursor pairs
            // of frame and pin count. Example: cursor 3 adds six ints after the scores.
            output.writeInt(player0.type);
            output.writeInt(OptionsScreen2.laneIndex);
            if (player1.mode == 1) {
                output.writeInt(1);
                output.writeInt(player1.type);
            }
            else {
                output.writeInt(2);
                output.writeInt(player1.type);
            }
            output.writeInt(OptionsScreen2.difficultyIndex);
            output.writeInt(screen.currentFrame);
            output.writeInt(BowlingGameScreen.currentBowler);
            output.writeInt(screen.ball);
            for (int i = 0; i < 10; i++) {
                output.writeBoolean(screen.pinsDown[i]);
            }
            for (int i = 0; i < 11; i++) {
                output.writeInt(player0.frames[i].firstScore);
                output.writeInt(player0.frames[i].secondScore);
                output.writeInt(player0.frames[i].thirdScore);
            }
            for (int i = 0; i < 11; i++) {
                output.writeInt(player1.frames[i].firstScore);
                output.writeInt(player1.frames[i].secondScore);
                output.writeInt(player1.frames[i].thirdScore);
            }
            output.writeInt(BowlingGame.instance.cursor);
            output.writeInt(BowlingGame.instance.count);
            output.writeInt(BowlingGame.instance.scores[0]);
            output.writeInt(BowlingGame.instance.scores[1]);
            output.writeInt(BowlingGame.instance.scores[2]);
            // Only the first cursor entries are written, and loadTournament reads exactly that
            // many back.
            for (int i = 0; i < BowlingGame.instance.cursor; i++) {
                output.writeInt(BowlingGame.instance.frames[i]);
                output.writeInt(BowlingGame.instance.pinCounts[i]);
            }
            output.close();
        }
        catch (IOException r) {
            r.printStackTrace();
            this.closeStore();
            return false;
        }
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }

    // возобновить сохраненный турнир
    private boolean loadTournament() {
        if (!this.openStore(SaveManager.saveNames[4])) {
            return false;
        }
        if (!this.recordSlot.open(true)) {
            this.closeStore();
            return false;
        }
        DataInputStream input;
        if ((input = this.recordSlot.getInput()) == null) {
            this.closeStore();
            return false;
        }
        try {
            // Old references are dropped and the collector asked to run before allocating, as in
            // loadSlot.
            BowlingGameScreen.instance = null;
            BowlingGame.instance = null;
            System.gc();
            final Bowler player0 = new Bowler();
            final Bowler player = new Bowler();
            player0.selectModel(input.readInt());
            OptionsScreen2.laneIndex = input.readInt();
            int mode = input.readInt();
            final int type = input.readInt();
            // A second bowler is always created, and any marker other than 1 leaves its default
            // mode.
            if (mode == 1) {
                player.mode = 1;
            }
            player.selectModel(type);
            OptionsScreen2.difficultyIndex = input.readInt();
            final int currentFrame = input.readInt();
            final int currentBowler = input.readInt();
            final int ball = input.readInt();
            boolean[] pinsDown = new boolean[10];
            for (int i = 0; i < pinsDown.length; i++) {
                pinsDown[i] = input.readBoolean();
            }
            for (int i = 0; i < 11; i++) {
                player0.frames[i].firstScore = input.readInt();
                player0.frames[i].secondScore = input.readInt();
                player0.frames[i].thirdScore = input.readInt();
            }
            for (int i = 0; i < 11; i++) {
                player.frames[i].firstScore = input.readInt();
                player.frames[i].secondScore = input.readInt();
                player.frames[i].thirdScore = input.readInt();
            }
            final int cursor = input.readInt();
            // конструктор сам регистрирует себя в BowlingGame.instance
            new BowlingGame(player0, player, cursor);
            // The cursor is assigned again after construction, so the saved value holds whatever
            // the constructor did; count and the three scores follow in stream order.
            BowlingGame.instance.cursor = cursor;
            BowlingGame.instance.count = input.readInt();
            BowlingGame.instance.scores[0] = input.readInt();
            BowlingGame.instance.scores[1] = input.readInt();
            BowlingGame.instance.scores[2] = input.readInt();
            // The old screen reference is cleared and the collector asked to run before a new
            // screen is built for this tournament.
            BowlingGame.instance.screen = null;
            System.gc();
            BowlingGame.instance.screen = new BowlingGameScreen(player0, player, BowlingGame.instance);
            BowlingGame.instance.screen.currentFrame = currentFrame;
            BowlingGameScreen.currentBowler = currentBowler;
            BowlingGame.instance.screen.ball = ball;
            System.gc();
            // The frame and pin-count pairs are read only now, but nothing is read in between, so
            // the order still matches saveTournament; both arrays must hold at least cursor
            // entries.
            for (int i = 0; i < BowlingGame.instance.cursor; i++) {
                BowlingGame.instance.frames[i] = input.readInt();
                BowlingGame.instance.pinCounts[i] = input.readInt();
            }
            // As in loadSlot, this relies on BowlingGameScreen.instance being the screen just
            // built.
            for (int i = 0; i < 10; i++) {
                BowlingGameScreen.instance.pinsDown[i] = pinsDown[i];
            }
            input.close();
            // Pushed before closeStore, so a failed close returns false after the tournament is
            // already shown.
            tBowlingMidlet.game.pushScreen(23, BowlingGame.instance.screen);
        }
        catch (IOException r) {
            r.printStackTrace();
            this.closeStore();
            return false;
        }
        if (!this.closeStore()) {
            return false;
        }
        return true;
    }

    /**
     * Closing any leftover stream and store first keeps one store open at most. openRecordStore
     * with true creates a missing store, which is how the first save to a slot works. Any
     * exception returns false, and callers then return without touching recordSlot.
     */
    private boolean openStore(String name) {
        try {
            if (this.recordSlot != null) {
                this.recordSlot.close();
                this.recordSlot = null;
            }
            if (this.store != null) {
                this.store.closeRecordStore();
                this.store = null;
            }
            this.store = RecordStore.openRecordStore(name, true);
            this.recordSlot = new RecordStream(this.store, name);
        }
        catch (Exception r) {
            return false;
        }
        return true;
    }

    /**
     * Closes the stream, then the store, then clears both fields. A stream close that reports
     * false still lets the store close but makes the result false, while an exception from closing
     * the store returns false before the fields are cleared, so the next openStore tries closing
     * them again.
     */
    private boolean closeStore() {
        boolean result;
        try {
            result = true;
            if (this.recordSlot != null && !this.recordSlot.close()) {
                result = false;
            }
            if (this.store != null) {
                this.store.closeRecordStore();
            }
            this.recordSlot = null;
            this.store = null;
        }
        catch (Exception r) {
            return false;
        }
        return result;
    }
}
