package cn.torrofen.actapp.server;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The question and word bank, read from data/bank.txt (its format is described at its top). */
final class Bank {
    static final class Question {
        String id, series, classify, options, correct, audio, image, text;
        int type, number, audioSeconds;
    }

    record Word(String series, String passage, String word, String english, String chinese, String example) { }

    final Path dir;
    final Map<String, String> seriesType = new LinkedHashMap<>(); // series name -> OG / RT
    final List<Question> questions = new ArrayList<>();
    final List<Word> words = new ArrayList<>();

    Bank(Path dir) throws IOException {
        this.dir = dir;
        int lineNo = 0;
        for (String line : Files.readAllLines(dir.resolve("bank.txt"), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String kind = line.substring(0, 1);
            int n = kind.equals("S") ? 3 : kind.equals("Q") ? 10 : kind.equals("W") ? 7 : 0;
            String[] f = line.split("\\|", n);
            if (n == 0 || f.length != n) throw new IOException("bank.txt line " + lineNo + ": bad record");
            for (int i = 0; i < n; i++) f[i] = f[i].strip();
            try {
                if (kind.equals("S")) {
                    if (!f[1].equals("OG") && !f[1].equals("RT")) throw new IllegalArgumentException("type " + f[1]);
                    seriesType.put(f[2], f[1]);
                } else if (kind.equals("Q")) {
                    Question q = new Question();
                    q.id = String.valueOf(questions.size() + 1);
                    q.series = known(f[1]);
                    q.type = Integer.parseInt(f[2]);
                    q.number = Integer.parseInt(f[3]);
                    q.classify = f[4];
                    q.options = f[5];
                    q.correct = f[6];
                    q.audio = f[7];
                    q.image = f[8].equals("-") ? "" : f[8];
                    q.text = f[9].replace("\\n", "\n");
                    if (q.type < 0 || q.type > 3 || q.correct.length() != 1 || !q.options.contains(q.correct))
                        throw new IllegalArgumentException("type or option");
                    q.audioSeconds = wavSeconds(dir.resolve("media").resolve(q.audio));
                    if (!q.image.isEmpty() && !Files.isRegularFile(dir.resolve("media").resolve(q.image)))
                        throw new IllegalArgumentException("no image " + q.image);
                    questions.add(q);
                } else {
                    words.add(new Word(known(f[1]), f[2], f[3], f[4], f[5], f[6].replace("\\n", "\n")));
                }
            } catch (RuntimeException | IOException e) {
                throw new IOException("bank.txt line " + lineNo + ": " + e.getMessage(), e);
            }
        }
    }

    private String known(String series) {
        if (!seriesType.containsKey(series)) throw new IllegalArgumentException("undeclared series " + series);
        return series;
    }

    /** Whole seconds of a PCM WAV file: the data chunk's size over the byte rate. */
    static int wavSeconds(Path wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IOException(wav + " is not a WAV file");
        int byteRate = 0;
        for (int p = 12; p + 8 <= b.limit(); ) {
            int id = b.getInt(p), size = b.getInt(p + 4);
            if (id == 0x20746d66) byteRate = b.getInt(p + 16);          // "fmt "
            else if (id == 0x61746164 && byteRate > 0) return size / byteRate; // "data"
            p += 8 + size + (size & 1);
        }
        throw new IOException(wav + ": no fmt/data chunk");
    }

    List<String> series(String type) {
        List<String> out = new ArrayList<>();
        seriesType.forEach((name, t) -> { if (t.equals(type)) out.add(name); });
        return out;
    }

    Question find(String series, int type, int number) {
        for (Question q : questions)
            if (q.series.equals(series) && q.type == type && q.number == number) return q;
        return null;
    }

    Question byId(String id) {
        for (Question q : questions) if (q.id.equals(id)) return q;
        return null;
    }
}
