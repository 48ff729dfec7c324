#!/usr/bin/env python3
"""Writes the data packs src/main/assets/0 .. 7 in their plainest working form.

    python3 tools/packs/gen.py            (from the repository root)

Inputs, all in tools/packs/: layers.txt (the 93 UI layers of pack /4), glyphs.txt (1-bit glyphs
copied from a font of the machine by Glyphs.java) and the tables at the top of this file (text
marks, sprite sheets, the /6 tables). Formats: /work/formats/pack-format.md (container, text,
sound), sprite-format.md (sheets, fonts), GameBase.java (layer records).
"""
import os
import re
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'assets')

# ---------------------------------------------------------------------------------------------
# /5 text: every id 0..TEXT_LAST is its own number; ids the code formats get one %s per argument
# (BoardScreen.format fails when a string has more marks than the call has arguments).
TEXT_LAST = 2719
TEXT_ARGS = {
	# formatKeyText / formatTitle / formatWithArg (one argument)
	374: 1, 1030: 1, 1039: 1, 1041: 1, 1043: 1, 1044: 1, 1073: 1, 1100: 1, 1106: 1, 2048: 1,
	2066: 1, 2070: 1, 2071: 1, 2110: 1, 2435: 1, 2457: 1, 2522: 1, 2559: 1, 2560: 1, 2561: 1,
	2569: 1, 2572: 1, 2629: 1, 2631: 1, 2632: 1, 2633: 1, 2679: 1, 2702: 1,
	# formatKeyArgs / formatTextArgs / showPrompt labels (two arguments)
	373: 2, 2204: 2, 2563: 2, 2590: 2, 2665: 2,
	# tutorial prompts of the /6 scripts (script op 5 fills the nickname)
	1200: 1, 1201: 1,
}
LANGUAGES = 8

# ---------------------------------------------------------------------------------------------
# /6 tables (pack-format.md §4 gives the tag of each entry)
STAGES = 8


def level_rows():
	# 8 stages x 4 events (+ 2 quick-game rows); columns: 0 mode, 1 title text id, 2 entry fee, 3 blind, 4 stack,
	# 5 prize text offset (text 2093 + v), 6 extra, 7.. prizes of places 1..3. The events take the
	# modes the career plays in turn (0 tournament, 4 rebuy, 5 heads-up, 3 reserves, 1 tables, 2
	# cash); column 6 is the number of tables in mode 1, of reserves in mode 3, and in mode 4 the
	# table chips a chip of the bank buys.
	rows = []
	for stage in range(STAGES):
		for event in range(4):
			fee = 100 * (stage * 4 + event + 1)
			mode = (0, 4, 5, 3, 1, 2)[(stage * 4 + event) % 6]
			extra = {1: 2, 3: 2, 4: 1}.get(mode, 0)
			rows.append([mode, 2093, fee, fee // 20, fee, 0, extra, fee * 3, fee * 2, fee])
	# stage 8: the quick game of screen 21, row 32 cash (mode 2), row 33 tournament (mode 0)
	rows.append([2, 2093, 1000, 10, 1000, 0, 0, 0, 0, 0])
	rows.append([0, 2093, 500, 10, 1500, 0, 0, 2500, 1500, 500])
	return rows


def script(prompt_text, cards=(2, 0, 12, 0, 2, 0, 11, 1, 2, 1, 3, 2, 2, 1, 4, 3)):
	# eventQueue pairs {trigger, script} for runCommandQueue (BoardScreen.16): trigger 0 runs at
	# once and deals: the stack each seat gets (op 7 sets tableLimit), seat the user (slot 0,
	# seated first: a computer player's profile is read at the count of players already seated
	# less one) and player 1 (op 0), make 1 current (op 6),
	# two cards each (op 2) or the cards given, then shows the prompt (op 5 x y text). Trigger 1 (a
	# tap on the prompt layer) closes the prompt (op 12) and ends the lesson with the next-lesson
	# popup (op 20).
	deal = [7, 1000, 0, 0, 0, 1, 6, 1, *cards, 5, 0, 0, prompt_text]
	return [[0], deal, [1], [12, 20]]


# The scripted tutorial (screen 23) loads the menu's sheets, not sheet 12 that a dealt hole card's
# animation goes on to: it deals the flop from the current seat (op 1 rank suit) instead.
FLOP = (1, 12, 0, 1, 11, 1, 1, 10, 2)


DEAL_PROFILE = bytes(b for e in range(16) for b in (e % 4, (e // 4) % 4, 1, 1, 40, 60, e + 1))


def starting_hands():
	# Player.scratchBytes: i32 countB, i32 countC, then 3-byte hand patterns from 8 to countB
	# (13 = any rank, suit 0 = either), at countB four 7-byte blocks per pattern (raise, fold,
	# call weights, s16 start, s16 count of bet sizes), at countC the bet sizes (weight, times
	# the doubled stake).
	patterns = bytes([13, 13, 0])
	count_b = 8 + len(patterns)
	block = bytes([30, 20, 50]) + struct.pack('<hh', 0, 1)
	count_c = count_b + 4 * len(block)
	return struct.pack('<ii', count_b, count_c) + patterns + block * 4 + bytes([100, 2])


TABLES = {
	0: ('short2', level_rows()),
	1: ('short', [1, 2, 3, 4, 5, 6, 7, 8]),
	2: ('short2', script(1200)),
	3: ('short2', script(1200)),
	4: ('short2', script(1200)),
	5: ('short2', script(1201, FLOP)),
	6: ('short2', script(1201, FLOP)),
	# stakes ascending: {small bet, minimum buy-in, maximum buy-in}
	7: ('int2', [[10, 200, 2000], [25, 500, 5000], [50, 1000, 10000], [100, 2000, 20000],
				 [250, 5000, 50000], [500, 10000, 100000]]),
	# tournament tiers: {buy-in, prizes of places 1..3}
	8: ('int2', [[500, 2500, 1500, 500], [2000, 10000, 6000, 2000],
				 [10000, 50000, 30000, 10000], [50000, 250000, 150000, 50000]]),
	# sit-and-go: {buy-in, prizes of places 1..3}
	9: ('int2', [[200, 1000, 600, 200], [1000, 5000, 3000, 1000],
				 [5000, 25000, 15000, 5000], [20000, 100000, 60000, 20000]]),
	10: ('int', [500 + 100 * i for i in range(16)]),
	11: ('short2', [[i * 4 + k for k in range(4)] for i in range(STAGES + 1)]),
	# the XP each level starts at: level 1 (a new player's) at 0
	12: ('int', [100 * i * i for i in range(30)]),
	# the album's piece per cell: cells 16..31 hold the 4x4 pieces transposed, as their counters
	# read them (updateStore)
	13: ('short', [i if i < 16 else i % 4 * 4 + i // 4 % 4 for i in range(32)]),
	# under each album cell the name of its piece (text 2188 + piece, as popup 16 names it)
	14: ('short', [2188 + (i if i < 16 else i % 4 * 4 + i // 4 % 4) for i in range(32)]),
	15: ('int', [1000 * (i + 1) for i in range(8)]),
	16: ('int', [2000 * (i + 1) for i in range(8)]),
	17: ('int', [3000 * (i + 1) for i in range(8)]),
	18: ('int', [5000 * (i + 1) for i in range(16)]),
	19: ('short', [v for i in range(16) for v in (1300 + i, i)]),
	20: ('short2', level_rows()),
	21: ('int2', [[3] * 9 for _ in range(8)]),
	22: ('raw', starting_hands()),
	23: ('bytes2', [[50] * 13 for _ in range(13)]),
	24: ('bytes', [20, 40, 40, 60, 60, 80, 80, 99]),
	25: ('bytes', [20, 40, 40, 60, 60, 80, 80, 99]),
	26: ('bytes', [20, 40, 40, 60, 60, 80, 80, 99]),
	27: ('bytes', [20, 40, 40, 60, 60, 80, 80, 99]),
	28: ('bytes', [20, 40] * 16),
}
for _i in range(29, 67):
	TABLES[_i] = ('raw', DEAL_PROFILE)

# ---------------------------------------------------------------------------------------------
# /3 sheets. Every sheet has numbered boxes; these sheets have more or other frames.
COLOURS = [0x00000000, 0xFFFFFFFF, 0xFF000000, 0xFFD03030, 0xFF3070D0, 0xFF30A050, 0xFFE0B020,
		   0xFF9050C0, 0xFF20A0A0, 0xFFE07020, 0xFF808080, 0xFF506070, 0xFFC04080, 0xFF1E4D2B,
		   0xFF203060, 0xFF604020]
BUTTON_SHEET = 27
NUMBERED_SHEET = 25
FRAMES = {NUMBERED_SHEET: 200}
NUMBERED_WORDS = {17: 'Menu', 26: 'Pause', 30: 'Me', 31: 'Me', 35: 'Off', 36: 'Off', 37: 'On',
				  47: 'Spin', 49: 'Locked', 84: 'Lesson', 86: 'Done', 123: 'OK', 125: 'Close'}
ANIM_SHEETS = (2, 7, 9, 12, 24, 26)
SOUNDS = 32


# ---------------------------------------------------------------------------------------------
def load_glyphs():
	fonts = {}
	size = None
	with open(os.path.join(HERE, 'glyphs.txt'), encoding='utf-8') as f:
		lines = f.read().split('\n')
	i = 0
	while i < len(lines):
		words = lines[i].split()
		if words and words[0] == 'font':
			size = int(words[1])
			fonts[size] = (int(words[2]), {})
		elif words and words[0] == 'char':
			height = fonts[size][0]
			fonts[size][1][int(words[1])] = (int(words[2]), lines[i + 1:i + 1 + height])
			i += height
		i += 1
	return fonts


GLYPHS = load_glyphs()
SMALL, MEDIUM, LARGE = sorted(GLYPHS)


class Sheet:
	def __init__(self, palettes):
		self.palettes = palettes
		self.modules = []
		self.module_ids = {}
		self.frames = []
		self.anims = []

	def module(self, kind, w, h, colour, bits=b''):
		key = (kind, w, h, colour, bits)
		if key not in self.module_ids:
			self.module_ids[key] = len(self.modules)
			self.modules.append(key)
		return self.module_ids[key]

	def rect(self, w, h, colour):
		return self.module(0, w, h, colour)

	def glyph(self, size, code, colour):
		w, rows = GLYPHS[size][1][code]
		bits = bytearray()
		for row in rows:
			for x in range(0, w, 8):
				byte = 0
				for b in range(8):
					if x + b < w and row[x + b] == '#':
						byte |= 0x80 >> b
				bits.append(byte)
		return self.module(1, w, len(rows), colour, bytes(bits)), w

	def text_parts(self, size, text, colour, cx, cy):
		width = sum(GLYPHS[size][1][ord(c)][0] for c in text)
		x = cx - width // 2
		y = cy - GLYPHS[size][0] // 2
		parts = []
		for c in text:
			m, w = self.glyph(size, ord(c), colour)
			parts.append((m, x, y))
			x += w
		return parts

	def frame(self, parts, rects=()):
		self.frames.append((parts, rects))
		return len(self.frames) - 1

	def box(self, w, h, colour, label=None, label_colour=1, ox=0, oy=0):
		parts = [(self.rect(w, h, colour), ox, oy)]
		if label is not None:
			parts += self.text_parts(SMALL if h < 30 else MEDIUM, label, label_colour, ox + w // 2, oy + h // 2)
		return self.frame(parts)

	def to_bytes(self):
		out = bytearray(struct.pack('<BB', len(self.palettes), len(self.palettes[0])))
		for pal in self.palettes:
			for colour in pal:
				out += struct.pack('<I', colour)
		out += struct.pack('<H', len(self.modules))
		for kind, w, h, colour, bits in self.modules:
			out += struct.pack('<BHHB', kind, w, h, colour) + bits
		out += struct.pack('<H', len(self.frames))
		for parts, rects in self.frames:
			out += struct.pack('<B', len(parts))
			for m, dx, dy in parts:
				out += struct.pack('<HhhB', m, dx, dy, 0)
			out += struct.pack('<B', len(rects))
			for r in rects:
				out += struct.pack('<hhHH', *r)
		out += struct.pack('<H', len(self.anims))
		for anim in self.anims:
			out += struct.pack('<B', len(anim))
			for frame, time in anim:
				out += struct.pack('<HBhhB', frame, time, 0, 0, 0)
		return bytes(out)


# ---------------------------------------------------------------------------------------------
# /4 layers
class Item:
	def __init__(self, kind, args):
		self.kind = kind
		self.sheet = None
		self.frame = None
		self.size = None
		self.word = None
		self.colour = 0xFF808080
		self.font = 0
		self.text = -1
		self.at = None
		self.visible = True
		self.tappable = True
		self.link = None
		for a in args:
			if re.fullmatch(r'\d+:\d+', a):
				self.sheet, self.frame = map(int, a.split(':'))
			elif re.fullmatch(r'\d+x\d+', a):
				self.size = tuple(map(int, a.split('x')))
			elif a.startswith('"'):
				self.word = a.strip('"')
			elif a.startswith('#'):
				self.colour = int(a[1:], 16)
			elif a.startswith('font='):
				self.font = int(a[5:])
			elif a.startswith('id='):
				self.text = int(a[3:])
			elif a.startswith('@'):
				self.at = tuple(map(int, a[1:].split(',')))
			elif a == 'hide':
				self.visible = False
			elif a == 'off':
				self.tappable = False
			elif re.fullmatch(r'\d+', a) and kind == 'nest':
				self.link = int(a)
			else:
				raise ValueError('unknown item argument ' + a)


def parse_layers():
	layers = {}
	current = None
	with open(os.path.join(HERE, 'layers.txt'), encoding='utf-8') as f:
		for line in f:
			# a comment starts with '#' and a blank; '#AARRGGBB' is a colour
			line = re.sub(r'(^|\s)#(\s.*)?$', '', line.rstrip('\n')).strip()
			if not line:
				continue
			words = re.findall(r'"[^"]*"|\S+', line)
			if words[0] == 'layer':
				current = {'items': {}, 'at': (16, 52), 'flow': 822, 'anim': False}
				layers[int(words[1])] = current
				k = 2
				while k < len(words):
					if words[k] == 'at':
						current['at'] = tuple(map(int, words[k + 1].split(',')))
					elif words[k] == 'flow':
						current['flow'] = int(words[k + 1])
					k += 2
			elif words[0] == 'anim':
				current['anim'] = True
			else:
				first, _, last = words[0].partition('-')
				grid = [w for w in words[2:] if w.startswith('grid=')]
				args = [w for w in words[2:] if not w.startswith('grid=')]
				for k, index in enumerate(range(int(first), int(last or first) + 1)):
					item = current['items'][index] = Item(words[1], args)
					if grid:
						# grid=X,Y,DX,DY,COLUMNS places the k-th item of the range in a grid
						x, y, dx, dy, columns = map(int, grid[0][5:].split(','))
						item.at = (x + k % columns * dx, y + k // columns * dy)
	return layers


def button_words(layers):
	words = []
	for layer in layers.values():
		for item in layer['items'].values():
			if item.kind in ('btn', 'chk') and item.sheet is None:
				item.word = item.word or 'Tap'
				if item.word not in words:
					words.append(item.word)
				item.sheet = BUTTON_SHEET
				item.frame = words.index(item.word) * 3
	BUTTON_WORDS[:] = words
	return words


BUTTON_WORDS = []


def word_width(word):
	return max(60, sum(GLYPHS[MEDIUM][1][ord(c)][0] for c in word) + 16)


def frame_size(sheet, frame):
	if sheet == BUTTON_SHEET:
		return word_width(BUTTON_WORDS[frame // 3]), 34
	if sheet == NUMBERED_SHEET:
		return 96, 36
	if sheet == 6 and frame == 10:
		return 24, 40
	if sheet == 6 and frame == 11:
		return 400, 24
	if sheet == 2:
		return 50, 70
	if sheet in (1, 29):
		return 854, 480
	return 64, 32


def item_size(item):
	if item.kind in ('spr', 'btn', 'chk'):
		return frame_size(item.sheet, item.frame)
	if item.kind == 'text':
		return 150, 20
	if item.kind == 'nest':
		return 96, 96
	if item.kind == 'nop':
		return 0, 0
	return item.size or (60, 30)


def layer_code(layer):
	items = layer['items']
	count = max(items) + 1 if items else 1
	x0, y0 = layer['at']
	x, y, row = x0, y0, 0
	code = bytearray()
	for index in range(count):
		item = items.get(index, Item('nop', []))
		w, h = item_size(item)
		if item.at is not None:
			px, py = item.at
		elif w == 0:
			px, py = x, y
		else:
			if x > x0 and x + w > x0 + layer['flow']:
				x, y, row = x0, y + row + 6, 0
			px, py = x, y
			x += w + 6
			row = max(row, h)
		vis = 1 if item.visible else 0
		op, body = {
			'nop': lambda: (2, b''),
			'box': lambda: (1, struct.pack('<HH', w, h)),
			'text': lambda: (3, struct.pack('<BhBBBBbbb', item.font, item.text, vis, 0, 0, 0, 0, 1, 0)),
			'tbox': lambda: (4, struct.pack('<HHbBhBBBBbbbhhhbB', w, h, -1, item.font, item.text, vis, 0, 0, 0,
											   0, 1, 0, 0, -1, -1, 0, 0)),
			'fill': lambda: (5, struct.pack('<BHHBBBBB', vis, w, h, item.colour >> 24 & 255,
											   item.colour >> 16 & 255, item.colour >> 8 & 255, item.colour & 255, 0)),
			'spr': lambda: (0, struct.pack('<BhBbbb', item.sheet, item.frame, vis, 0, -1, 0)),
			'btn': lambda: (12, struct.pack('<BhBbbBbhhhBB', item.sheet, item.frame, vis, 0, -1,
											   1 if item.tappable else 0, 0, -1, 0, 0, 0, 0)),
			'chk': lambda: (17, struct.pack('<BhBBbbBbhhhBB', item.sheet, item.frame, vis, 0, 0, -1,
											   1 if item.tappable else 0, 0, -1, 0, 0, 0, 0)),
			'nest': lambda: (7, struct.pack('<Hh', vis, item.link)),
			'list': lambda: (15, struct.pack('<HH', w, h)),
			'clip': lambda: (10, struct.pack('<HHBB', w, h, 0, 0)),
			'ring': lambda: (13, struct.pack('<HHBBBhhB', w, h, 0xFF, 0xE0, 0x40, 0, 360, vis)),
		}[item.kind]()
		code += struct.pack('<bHhh', op, index & 0xFFFF, px, py) + body
	return bytes(code)


def layer_anims(layer):
	if not layer['anim']:
		return b'\x00'
	# animations 0 (enter) and 1 (leave, whose end the code waits for), each one type-2 track on
	# item 0: two keys that keep it where it is
	items = layer['items']
	first = min(items)
	x, y = items[first].at or layer['at']
	key = lambda tick: struct.pack('<hBBhh', tick, 1, 21, x, y)
	track = struct.pack('<BBhh', 2, 0, first, 2) + key(0) + key(4)
	return struct.pack('<bhBhB', 2, 0, 1, 0, 1) + track + track


# ---------------------------------------------------------------------------------------------
def entry(kind, value):
	if kind == 'raw':
		return b'\x00' + value
	if kind == 'bytes':
		return b'\x00' + bytes(v & 255 for v in value)
	if kind == 'short':
		return b'\x01' + struct.pack('<i%dh' % len(value), len(value), *value)
	if kind == 'int':
		return b'\x02' + struct.pack('<i%di' % len(value), len(value), *value)
	code, fmt = {'bytes2': (3, 'b'), 'short2': (4, 'h'), 'int2': (5, 'i')}[kind]
	out = bytearray([code]) + struct.pack('<i', len(value))
	for row in value:
		out += struct.pack('<i%d%s' % (len(row), fmt), len(row), *row)
	return bytes(out)


def pack(entries):
	offsets = [0]
	for e in entries:
		offsets.append(offsets[-1] + len(e))
	return struct.pack('<i%di' % len(offsets), len(entries), *offsets) + b''.join(entries)


def font_entries():
	# 4 palettes (white, yellow, green, red) of one colour each; one frame per printable character
	sheets, maps = [], []
	for size in (MEDIUM, SMALL, LARGE):
		sheet = Sheet([[0xFFFFFFFF], [0xFFFFE040], [0xFF60E060], [0xFFFF5050]])
		height = GLYPHS[size][0]
		mapping = [height, 2, 1, GLYPHS[size][1][32][0]]
		for code in range(33, 127):
			m, _ = sheet.glyph(size, code, 0)
			mapping += [code, sheet.frame([(m, 0, 0)])]
		sheets.append(entry('raw', sheet.to_bytes()))
		maps.append(entry('short', mapping))
	return sheets + sheets + maps + maps


def sprite_sheet(index, words):
	sheet = Sheet([COLOURS])
	count = FRAMES.get(index, 128)
	if index == BUTTON_SHEET:
		for word in words:
			sheet.box(word_width(word), 34, 4, word)
			sheet.box(word_width(word), 34, 14, word, 6)
			sheet.box(word_width(word), 34, 6, word, 2)
	for f in range(len(sheet.frames), count):
		if index in (1, 29) and f < 3:   # backdrops; the wheel's (layer 59 item 0) takes frame 0..2 by stage
			sheet.box(854, 480, 13 if index == 1 else 14)
		elif index == 23 and f == 0:
			sheet.box(400, 120, 4, None, 1, -200, -60)
		elif index == 6 and f == 10:
			sheet.box(24, 40, 6)
		elif index == 6 and f == 11:   # a slider track whose frame width the code reads (layers 37, 38, 41)
			sheet.box(400, 24, 11)
		elif index == 2 and f < 52:
			rank, suit = f % 13, f // 13
			parts = [(sheet.rect(50, 70, 1), 0, 0)]
			parts += sheet.text_parts(MEDIUM, '23456789TJQKA'[rank] + 'SHDC'[suit], 3 if suit in (1, 2) else 2, 25, 35)
			sheet.frame(parts)
		elif index == 2 and f >= 79:
			sheet.box(50, 70, 4 + (f - 79) % 8)
		elif index == NUMBERED_SHEET:
			sheet.box(96, 36, 2 + f % 12, NUMBERED_WORDS.get(f, str(f)), 1)
		else:
			sheet.box(64, 32, 2 + f % 12, str(f), 1)
	if index in ANIM_SHEETS:
		back = 79 if index == 2 else 0
		# sheet 2 (cards): deal 0/5, flips 10/15/20/25 and replay flips 30/35/40/45
		sheet.anims = [[(back, 2), (back if index == 2 else 1, 2)] for _ in range(46 if index == 2 else 16)]
	return entry('raw', sheet.to_bytes())


def text_chunk(lang):
	out = bytearray(struct.pack('<i', TEXT_LAST + 1))
	for text_id in range(TEXT_LAST + 1):
		text = (str(text_id) + ' %s' * TEXT_ARGS.get(text_id, 0)).encode('utf-8')
		out += struct.pack('<HH', text_id, len(text)) + text
	return bytes(out)


def silent_wav():
	samples = b'\x80' * 80
	fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
	body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
	return b'RIFF' + struct.pack('<I', len(body)) + body


def main():
	layers = parse_layers()
	words = button_words(layers)
	empty = {'items': {}, 'at': (0, 0), 'flow': 0, 'anim': False}
	packs = {
		0: [],
		1: [entry('raw', b''), entry('raw', b'')],
		2: font_entries(),
		3: [sprite_sheet(i, words) for i in range(30)],
		4: [entry('raw', layer_code(layers.get(n, empty))) for n in range(93)]
		   + [entry('raw', layer_anims(layers.get(n, empty))) for n in range(93)],
		5: [entry('raw', text_chunk(n % 8) if n // 8 == 1 else struct.pack('<i', 0)) for n in range(3 * LANGUAGES)],
		6: [entry(*TABLES[n]) for n in range(67)],
		7: [entry('raw', silent_wav()) for _ in range(SOUNDS)],
	}
	os.makedirs(OUT, exist_ok=True)
	for name, entries in packs.items():
		with open(os.path.join(OUT, str(name)), 'wb') as f:
			f.write(pack(entries))


if __name__ == '__main__':
	main()
