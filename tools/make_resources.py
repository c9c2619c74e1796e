#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the strings, the sine table, the collision
map, the .is.anim sprite files and the tunes. The art is placeholder: plain single-colour PNGs of the
sizes the code needs. Run it again after changing anything here; the output is committed."""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# index: (English, Spanish); every index the code reads
STRINGS = {
    1: ("NEW GAME", "NUEVA PARTIDA"),
    2: ("RESTART", "REINICIAR"),
    3: ("CONTINUE", "CONTINUAR"),
    4: ("HIGH SCORES", "RÉCORDS"),
    5: ("OPTIONS", "OPCIONES"),
    6: ("HELP", "AYUDA"),
    7: ("EXIT", "SALIR"),
    8: ("ROCK MUSIC?", "¿MÚSICA ROCK?"),
    9: ("YES", "SÍ"),
    10: ("NO", "NO"),
    11: ("VOLUME", "VOLUMEN"),
    12: ("SOUND", "SONIDO"),
    14: ("ABOUT", "ACERCA DE"),
    15: ("HOW TO PLAY", "CÓMO JUGAR"),
    16: ("CREDITS", "CRÉDITOS"),
    17: ("VERSION", "VERSIÓN"),
    18: ("PINBALL\n\nA TABLE OF BUMPERS AND FLIPPERS FOR YOUR PHONE.\n\nKEEP THE BALL IN PLAY AND BEAT THE HIGH SCORES!",
         "PINBALL\n\nUNA MESA DE BUMPERS Y FLIPPERS PARA TU TELÉFONO.\n\n¡MANTÉN LA BOLA EN JUEGO Y SUPERA LOS RÉCORDS!"),
    21: ("HOLD 8 AND LET GO TO LAUNCH THE BALL: THE LONGER, THE HARDER.\n\n1 AND 3 MOVE THE FLIPPERS, 2 BOTH.\n\n"
         "4 AND 6 NUDGE THE TABLE. NUDGE TOO OFTEN AND IT TILTS.\n\nEACH BUMPER HIT SCORES 25,000.\n\n# PAUSES.",
         "MANTÉN 8 Y SUELTA PARA LANZAR LA BOLA: CUANTO MÁS, MÁS FUERTE.\n\n1 Y 3 MUEVEN LOS FLIPPERS, 2 AMBOS.\n\n"
         "4 Y 6 EMPUJAN LA MESA. SI EMPUJAS DEMASIADO, FALTA.\n\nCADA BUMPER DA 25,000.\n\n# PAUSA."),
    24: ("PINBALL\n\n", "PINBALL\n\n"),
    25: ("RELEASE ", "EDICIÓN "),
    26: ("(C) 2026 CRAZY CORPORATION\n\n", "(C) 2026 CRAZY CORPORATION\n\n"),
    27: ("ALL RIGHTS RESERVED", "TODOS LOS DERECHOS RESERVADOS"),
    28: ("PINBALL\n\n", "PINBALL\n\n"),
    29: ("A GAME BY\n\n", "UN JUEGO DE\n\n"),
    30: ("CRAZY CORPORATION", "CRAZY CORPORATION"),
    31: ("GAME OVER\n\n\n", "FIN DEL JUEGO\n\n\n"),
    32: ("SCORE\n\n", "PUNTOS\n\n"),
    33: ("RATING\n\n", "NIVEL\n\n"),
    34: ("YOUR RANK: ", "TU PUESTO: "),
    35: ("ABANDON THE CURRENT GAME?", "¿ABANDONAR LA PARTIDA?"),
    36: ("REALLY EXIT?", "¿SALIR DE VERDAD?"),
    37: ("PINBALL WIZARD", "MAGO DEL PINBALL"),
    38: ("FLIPPER ACE", "AS DEL FLIPPER"),
    39: ("PLAYER", "JUGADOR"),
    40: ("ROOKIE", "NOVATO"),
    41: ("ENTER YOUR INITIALS", "TUS INICIALES"),
    55: ("PINBALL", "PINBALL"),
    56: ("PRESS 5 TO START", "PULSA 5 PARA JUGAR"),
    57: ("SCORE", "PUNTOS"),
    58: ("BALL", "BOLA"),
    59: ("GAME OVER", "FIN DEL JUEGO"),
    61: ("PRESS A KEY", "PULSA UNA TECLA"),
    62: ("TILT", "FALTA"),
}
LANGUAGES = [("en", "ENGLISH"), ("es", "ESPAÑOL")]
STRING_COUNT = 63


def utf(s):
    data = s.encode("utf-8")  # the CLDC modified UTF-8 is the same for these characters
    return struct.pack(">H", len(data)) + data


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def strings():
    data = struct.pack(">hh", len(LANGUAGES), STRING_COUNT)
    for code, name in LANGUAGES:
        data += utf(code) + utf(name)
    for lang in range(len(LANGUAGES)):
        for i in range(STRING_COUNT):
            data += utf(STRINGS[i][lang] if i in STRINGS else "")
    write("strings.bin", data)


def math_table():
    # sine over a turn of 256 steps, one more for the interpolation, 16.16; no second table
    sines = [int(round(math.sin(i * 2 * math.pi / 256) * 65536)) for i in range(257)]
    write("math.bin", struct.pack(">h", len(sines)) + b"".join(struct.pack(">i", s) for s in sines) + struct.pack(">h", 0))


def png(name, width, height, rgb):
    row = b"\0" + bytes(rgb) * width
    chunk = lambda kind, body: struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    write(name, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def anim(name, layers):
    """layers: (layer name, image path, [(label, x, y, w, h)])"""
    data = struct.pack(">h", len(layers))
    for layer, image, frames in layers:
        data += utf(layer) + utf(image) + struct.pack(">h", len(frames))
        for label, x, y, w, h in frames:
            data += utf(label) + struct.pack(">hhhh", x, y, w, h)
    write(name, data)


def glyphs(chars, w, h):
    return [("%03d" % ord(c), 0, 0, w, h) for c in sorted(chars)]


def art():
    text = set("".join(s for pair in STRINGS.values() for s in pair) + "".join(n for _, n in LANGUAGES))
    chars = (text | set("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ,")) - set(" \n")
    png("slglogo.png", 96, 48, (0xC5, 0x13, 0x01))
    png("title.png", 128, 128, (0x13, 0x05, 0x5B))
    png("font.png", 6, 8, (0xFF, 0xFF, 0xFF))
    anim("fonts.is.anim", [("main", "/font.png", glyphs(chars, 5, 7)), ("title", "/font.png", glyphs(chars, 6, 8))])
    # the score display: its two rows fill the 16 rows the collision map keeps for it
    png("display.png", 6, 9, (0xFF, 0x88, 0x00))
    anim("display-big.is.anim", [("display-big", "/display.png", glyphs(chars, 6, 9))])
    anim("display-small.is.anim", [("display-small", "/display.png", glyphs(chars, 4, 7))])
    png("menu.png", 100, 20, (0xC0, 0xC0, 0xC0))
    anim("menu.is.anim", [
        ("button", "/menu.png", [(str(i), 0, 0, 30, 10) for i in range(6)]),
        ("cursor", "/menu.png", [("0", 0, 0, 5, 7)]),
        ("press-any-key", "/menu.png", [("0", 0, 0, 80, 8)]),
        ("stick", "/menu.png", [(str(i), 0, 0, 16, 10) for i in range(4)]),
        ("arrow", "/menu.png", [(str(i), 0, 0, 5, 7) for i in range(2)]),
        ("menu-title", "/menu.png", [("0", 0, 0, 100, 20)]),
        ("check", "/menu.png", [(str(i), 0, 0, 8, 8) for i in range(2)]),
    ])
    png("table.png", 128, 112, (0x00, 0x40, 0x20))
    png("ball.png", 8, 8, (0xC0, 0xC0, 0xC0))
    anim("table.is.anim", [("table", "/table.png", [("0", 0, 0, 128, 112)]), ("ball", "/ball.png", [("0", 0, 0, 8, 8)])])


def table_map():
    """128 x 128 bytes, 255 wall, 0 floor. Board.java holds the same places: the lane, the bumpers, the flippers."""
    def wall(x, y):
        if y < 20 or x < 4 or x > 123:            # under the display, the top and the sides
            return True
        if y < 52 and x < 36 and math.hypot(x - 36, y - 52) > 32:    # rounded top corners
            return True
        if y < 52 and x > 91 and math.hypot(x - 91, y - 52) > 32:
            return True
        if 108 <= x <= 111 and y >= 56:           # the plunger lane's inner wall, and its floor
            return True
        if x >= 108 and y >= 124:
            return True
        for bx, by in ((36, 48), (76, 48), (56, 72)):   # bumpers
            if math.hypot(x - bx, y - by) <= 5:
                return True
        if x <= 30 and y >= 90 + (x - 4) * 20 / 26:       # slopes down to the flipper pivots
            return True
        if 81 <= x < 108 and y >= 90 + (107 - x) * 20 / 26:
            return True
        return False
    write("table.map", bytes(255 if wall(x, y) else 0 for y in range(128) for x in range(128)))


def midi(name, notes):
    events = b"\x00\xff\x51\x03\x07\xa1\x20"   # tempo: 500,000 us a quarter
    for n in notes:
        events += b"\x00\x90" + bytes([n, 96]) + b"\x60\x80" + bytes([n, 0])
    events += b"\x00\xff\x2f\x00"
    write(name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(events)) + events)


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    strings()
    math_table()
    art()
    table_map()
    midi("menu.mid", [60, 64, 67, 72, 67, 64])
    midi("tune1.mid", [57, 60, 64, 69, 64, 60, 57, 52])
    midi("tune2.mid", [62, 66, 69, 74, 69, 66])
